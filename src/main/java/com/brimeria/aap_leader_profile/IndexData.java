/*
 * Plain holder for one notification: its id, owning leader id, time text, title and message; the
 * constructor takes time before title.
 */
package com.brimeria.aap_leader_profile;

public class IndexData {
	public int id;
	public String title;
	public String time;
	public String message;
	public int id_leader;

	public IndexData() {

	}

	public IndexData(int id_notification, int id_leader, String time,
			String title, String message) {
		this.id = id_notification;
		this.id_leader = id_leader;
		this.title = title;
		this.time = time;
		this.message = message;		
		
	}
	
	
}
