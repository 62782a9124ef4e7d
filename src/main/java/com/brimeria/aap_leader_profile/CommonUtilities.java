package com.brimeria.aap_leader_profile;

import android.content.Context;
import android.content.Intent;

/**
 * Constants shared by GCM registration and the in-app broadcast of status messages.
 */
public final class CommonUtilities {

	  // give your server registration url here
    static final String SERVER_URL = "http://candidates.example/apns/register.php";

    /**
     * Passed to GCMBaseIntentService as the sender to register with.
     */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
   
    /**
     * Tag used on log messages.
     */
    static final String TAG = "AndroidHive GCM";

    /**
     * Receivers must filter on this exact action to get displayMessage broadcasts.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.brimeria.aap_leader_profile.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // A broadcast that reaches only receivers registered for DISPLAY_MESSAGE_ACTION; the text
        // travels under EXTRA_MESSAGE.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
