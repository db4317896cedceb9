package com.talnono.vvmanager.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered in code for SMS_RECEIVED. Passes the 6-digit verification code of an incoming SMS to
 * the listener.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
    // Six digits that are not part of a longer number.
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
    private MessageListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // Without a listener the message is not parsed at all.
        if (messages == null || listener == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        // A long SMS arrives as several parts. Joining their bodies keeps a code that spans two
        // parts matchable.
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        Matcher matcher = CODE.matcher(body);
        // Only the first match is passed on. "Code 123456, valid 10 min" gives "123456", and
        // "1234567" gives nothing.
        if (matcher.find()) {
            listener.OnReceived(matcher.group());
        }
    }

    public void setSMSInteractionListener(MessageListener listener) {
        this.listener = listener;
    }
}
