package com.dormezo.activities.missed_call;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

/** Opens the default SMS app on a message to the caller. */
class MissedCallSmsHelper {

    /**
     * @throws IllegalStateException when the phone has no default SMS app
     */
    static void sendTextMessage(final Activity activity, final String phoneNumber) {
        final String smsApp = Telephony.Sms.getDefaultSmsPackage(activity);
        if (smsApp == null) {
            throw new IllegalStateException("no default SMS app");
        }
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phoneNumber)))
                .setPackage(smsApp).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
