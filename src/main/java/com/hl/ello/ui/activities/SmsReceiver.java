/*
 * Turns each SMS in a received-SMS broadcast into a local "otp" broadcast. The text after the
 * first colon, without its last character, becomes the "message" extra that RegistrationActivity's
 * receiver reads. Any exception while parsing is caught and logged, which ends processing of that
 * broadcast.
 */
package com.hl.ello.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {
    final SmsManager smsManager = SmsManager.getDefault();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Retrieves a map of extended data from the intent.
        Bundle bundle = intent.getExtras();

        if (bundle != null){
            try {
                // One PDU per message part. A missing extra leaves pdus null, and the loop then
                // throws into the catch.
                Object[] pdus = (Object[]) bundle.get("pdus");

                for (int i = 0; i < pdus.length; i++) {
                    //Retrieving sms data
                    byte[] pdusMsg = (byte[])pdus[i];
                    SmsMessage smsMessage = SmsMessage.createFromPdu(pdusMsg);
                    String senderNum = smsMessage.getDisplayOriginatingAddress();
                    String msg = smsMessage.getDisplayMessageBody();
                    // Example: the body "Code:123456." splits into "Code" and "123456.", and
                    // dropping the last character leaves "123456". A body without a colon throws,
                    // so no broadcast is sent for it or for any later part.
                    String message = msg.split(":")[1];
                    message = message.substring(0, message.length()-1);
                    Log.i("SmsReceiver", "senderNum: "+ senderNum);

                    // Broadcast the extracted message within the app
                    Intent otpIntent = new Intent("otp");
                    otpIntent.putExtra("message", message);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent);
                }

            } catch (Exception e) {
                Log.e("SmsReceiver", "Exception smsReceiver" +e);
            }
        }
    }
}
