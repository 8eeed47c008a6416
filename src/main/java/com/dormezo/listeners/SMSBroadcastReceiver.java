/*
 * Turns an incoming SMS broadcast into an app event that carries the sender's phone number and the
 * message text. SMSHelper does the parsing, and only the first entry of the map it returns is
 * used. Any exception, including one from an empty map, is logged and not rethrown.
 */
package com.dormezo.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dormezo.caller_id.sms.SMSHelper;
import com.dormezo.general.events.SmsMessageEvent;
import com.dormezo.syncmecore.log.ErrorLogger;

import java.util.Map;

/**
 * The receiver for when an SMS message is being received on this device
 */
public class SMSBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Map<String, String> map = SMSHelper.extractSMS(context, intent);
            if(map != null) {
                // If the map holds several senders, only the first in the map's iteration order is
                // dispatched. An empty map throws NoSuchElementException, which the catch below
                // logs.
                Map.Entry<String, String> entry = map.entrySet().iterator().next();
                String phone = entry.getKey();
                String message = entry.getValue();

                SmsMessageEvent event = new SmsMessageEvent(phone, message);
                event.dispatch();
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }
}
