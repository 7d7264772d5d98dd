/*
 * Listens for incoming SMS broadcasts and rebuilds each message from the raw PDUs in the intent
 * extras. When the sender address contains the fixed sender name and the body starts with "This",
 * it takes the body's last word and posts it on the event bus as an OtpEvent. On API 23 and later
 * the PDU format extra is passed to the parser as well.
 */
package in.miberel.radagast.login.otp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.SmsMessage;

import in.miberel.radagast.utils.UtilityMethods;

public class SmsReceiver extends BroadcastReceiver
{
    private static final String TAG = SmsReceiver.class.getCanonicalName();
    /**
     * Matched with contains(), so any originating address that includes this text passes the
     * sender check.
     */
    private static final String SMS_SENDER_NAME = "SFXRDR";

    /**
     * Non-static inner class, so each event also keeps a reference to the receiver that created
     * it.
     */
    public class OtpEvent
    {
        private String otp;

        public OtpEvent(@NonNull String otp)
        {
            this.otp = otp;
        }

        public String getOtp()
        {
            return otp;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle smsBundle = intent.getExtras();

        if (smsBundle != null)
        {
            Object[] pdusObj = (Object[]) smsBundle.get("pdus");
            String sender = "";
            String smsMessage = "";

            if (pdusObj != null)
            {
                // we'll be here every time an sms is received
                SmsMessage[] messages = new SmsMessage[pdusObj.length];
                for (int i = 0; i < messages.length; i++)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        String format = intent.getStringExtra("format");
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i], format);
                    }
                    else
                    {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    }

                    // Both values are overwritten on every pass, so only the last PDU's address
                    // and body reach the check below.
                    sender = messages[i].getOriginatingAddress();
                    smsMessage = messages[i].getMessageBody();
                }
            }

            // With no "pdus" extra, sender stays "" and the check fails, so nothing is posted.
            if (sender.contains(SMS_SENDER_NAME) && smsMessage.startsWith("This"))
            {
                processOTPSms(smsMessage);
            }
        }
    }

    private void processOTPSms(String smsMessage)
    {
        String otp_code = parseOtpSms(smsMessage);
        UtilityMethods.sendEventInEventBus(new OtpEvent(otp_code));
    }

    // The OTP is the last whitespace-separated word of the message
    private String parseOtpSms(String smsMessage)
    {
        // split drops trailing empty strings, so "This is your code 4821 " still ends in "4821";
        // the "This" prefix means the array is never empty.
        String[] words = smsMessage.split("\\s+");
        return words[words.length-1];
    }
}
