/*
 * Sends SMS text through the platform SmsManager, choosing a single message or a multipart send by
 * body length. Single sends attach broadcasts for the SMS_SENT and SMS_DELIVERED actions;
 * multipart sends attach one sent broadcast per part carrying the address and a description, and
 * no delivery broadcasts.
 */
package com.dradefen.sudokuduel.utilities.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class SmsSender {

    public static final String SMS_SENT_ACTION = "com.tilab.msn.SMS_SENT";
    public static final String SMS_ADDRESS_PARAM = "SMS_ADDRESS_PARAM";
    public static final String SMS_DELIVERY_MSG_PARAM = "SMS_DELIVERY_MSG_PARAM";

    public static void sendSMS(Context context, String address, String body) {

        // Bodies under 160 characters go out as one message, so a 159-character body uses
        // sendTextSMS and a 160-character one is split; body must not be null.
        if(body.length()<160) {
            sendTextSMS(context, address, body);
        } else {
            sendMultiSMS(context, address, body);
        }
    }

    public static void sendTextSMS(Context context, String address, String body) {

        // Both intents use request code 0 but differ in action, so the system keeps them as
        // separate pending intents.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED"), 0);

        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(address, null, body, sentPI, deliveredPI);
    }



    public static boolean sendMultiSMS(Context context, String address, String body) {

        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(body);

        ArrayList<PendingIntent> arraySentPI = new ArrayList<PendingIntent>();
        for (int i = 0; i < parts.size(); i++) {

            Intent intent = new Intent(SMS_SENT_ACTION);
            intent.putExtra(SMS_ADDRESS_PARAM, address);
            // Indexes are zero-based, so a three-part message labels its parts 0, 1 and 2.
            String smsMsg = parts.size() > 1 ?
                    "Part " + i + " of SMS " :
                    "SMS ";
            intent.putExtra(SMS_DELIVERY_MSG_PARAM, smsMsg);

            // The part index is the request code, keeping each part's pending intent distinct;
            // FLAG_CANCEL_CURRENT replaces any earlier one with the same code and action so stale
            // extras are not reused.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            arraySentPI.add(pendingIntent);
        }


        try {
            smsManager.sendMultipartTextMessage(address, null, parts, arraySentPI, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void sendSMS(Context context,SmsContent content) {

        //Creating SMS intent for retrieve the delivery report after SMS is delivered
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                new Intent("SMS_SENT"), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(
                "SMS_DELIVERED"), 0);

        //Instantiating an object of SmsManager to call sendTextMessage() method to send SMS.
        //We need to enable android.permission.SEND_SMS permission in AndroidManifest.xml to send SMS
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(content.getCellNumber(), null, content.getBody(), sentPI, deliveredPI);
    }

}
