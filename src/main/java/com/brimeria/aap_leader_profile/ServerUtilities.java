/*
 * Tells the registration server about the device's GCM id with a form POST: register sends regId
 * and name, and unregister sends regId and unregister=1. Only a successful post changes
 * GCMRegistrar's registered-on-server flag, and in either case a message reports the outcome.
 */
package com.brimeria.aap_leader_profile;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Registers and unregisters the device's GCM id on the registration server.
 */
public final class ServerUtilities {

	static void register(Context context, String name, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("name", name));
		if (post(params)) {
			// Lets GCMRegistrar remember that the server knows this id.
			GCMRegistrar.setRegisteredOnServer(context, true);
			CommonUtilities.displayMessage(context, "Your device is registered on the server.");
		} else {
			CommonUtilities.displayMessage(context, "Could not register the device on the server.");
		}
	}

	static void unregister(Context context, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("unregister", "1"));
		if (post(params)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
			CommonUtilities.displayMessage(context, "Your device is unregistered from the server.");
		} else {
			CommonUtilities.displayMessage(context, "Could not unregister the device from the server.");
		}
	}

	/**
	 * Counts only HTTP 200 as success. Any other status, or any exception from encoding,
	 * connecting or reading, gives false after logging.
	 */
	private static boolean post(List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(CommonUtilities.SERVER_URL);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			// Reading the body to its end frees the connection before the status is checked.
			EntityUtils.consume(response.getEntity());
			return response.getStatusLine().getStatusCode() == 200;
		} catch (Exception e) {
			Log.e(CommonUtilities.TAG, "Server call failed: " + e);
			return false;
		}
	}
}
