package com.brimeria.aap_leader_profile;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a simple alert with an OK button.
 */
public class AlertDialogManager {
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}
}
