/*
 * Sends SOS text messages through the default SmsManager to up to three phone numbers.
 * sendMessage1 and sendMessage2 build a message from the stored name and surname, the current time
 * and either map links or a location-missing notice. sendGuardianMessage sends text supplied by
 * the caller. Each public method wraps a private worker in try/catch, logs any exception and then
 * returns false. Messages over 70 characters are split with divideMessage, and empty numbers are
 * skipped.
 */
package com.braveto.w22.service;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

import com.braveto.hekaplus.R;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SendSMSManager {
    private static final String TAG = SendSMSManager.class.toString();
    /**
     * Created lazily on the first getInstance call and reused for the rest of the process.
     */
    private static SendSMSManager instance;

    public static SendSMSManager getInstance() {
        if(instance == null) {
            instance = new SendSMSManager();
        }

        return instance;
    }

    /**
     * Sends the no-location SOS text. If any send throws, the exception is logged and false is
     * returned, and the numbers after the failing send get nothing.
     */
    public boolean sendMessage2(Context context,int sms, String phone1, String phone2,String phone3){
        try {
            return sendMessage2_internal(context, sms, phone1,phone2,phone3);
        } catch (Exception e) {
            LoggingManager.getInstance().log(e);
        }

        return false;
    }

    private boolean sendMessage2_internal(Context context, int sms, String phone1, String phone2, String phone3){
        // The timestamp uses the default locale with year-month-day and 24-hour time to the
        // second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String msg = sdf.format(new Date());
        // Layout: name, surname, activation text, timestamp, location label, a colon, then the
        // location-missing text. An unset name or surname leaves an empty slot between spaces.
        String message = PrefUtils.getString(context, "USER_INFO_NAME", "") + " " + PrefUtils.getString(context, "USER_INFO_SURNAME", "") + " " + context.getResources().getString(R.string.sos_sms_activate) + " " + msg + " " +
                context.getResources().getString(R.string.sos_sms_location) + ": " +  context.getResources().getString(R.string.location_missed);

        return sendErrorMessage(SmsManager.getDefault(), phone1,phone2,phone3,message);
    }

    public boolean sendMessage1(Context context,int sms, String latitude, String longitude, String phone1, String phone2, String phone3, String phone_code1, String phone_code2, String phone_code3){
        try {
            return sendMessage1_internal(context, sms, latitude, longitude, phone1, phone2, phone3, phone_code1, phone_code2, phone_code3);
        } catch (Exception e) {
            LoggingManager.getInstance().log(e);
        }

        return false;
    }

    private boolean sendMessage1_internal(Context context,int sms, String latitude, String longitude, String phone1, String phone2, String phone3, String phone_code1, String phone_code2, String phone_code3) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String msg = sdf.format(new Date());
        // Latitude and longitude are inserted verbatim with no checks. For example, "1.5" and
        // "2.5" give the query "loc:1.5,2.5" in all four links.
        String url1 = "http://www.google.com/maps?q=loc:" + latitude + "," + longitude;
        String url2 = "http://www.google.cn/maps?q=loc:" + latitude + "," + longitude;
        String url3 = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude;
        String url4 = "http://maps.google.cn/maps?q=loc:" + latitude + "," + longitude;

        // Ends after the location label. The links are not appended here; each goes out as its own
        // SMS in sendTextMessage.
        String message = PrefUtils.getString(context, "USER_INFO_NAME", "") + " " + PrefUtils.getString(context, "USER_INFO_SURNAME", "") + " " + context.getResources().getString(R.string.sos_sms_activate) + " " + msg + " " +
                context.getResources().getString(R.string.sos_sms_location) + " " ;

        // Each link gets a label prefix: the browser label for the plain map links and the Google
        // Maps label for the maps-host links.
        String url_google = context.getResources().getString(R.string.sos_message_browser) + ": " + url1;
        String url_cn = context.getResources().getString(R.string.sos_message_browser) + ": " + url2;
        String url_google_map = context.getResources().getString(R.string.sos_message_google_maps) + ": "+ url3;
        String url_google_map_cn = context.getResources().getString(R.string.sos_message_google_maps) + ": " + url4;

        if (url1 != "" && url1 != null)
            return sendTextMessage(phone1, phone2, phone3, message, url_google, url_cn, url_google_map, url_google_map_cn,
                    SmsManager.getDefault(), phone_code1, phone_code2, phone_code3);
        else
            return false;
    }

    /**
     * Sends text supplied by the caller to up to three numbers. Each send has its own try/catch,
     * so a failure for one number does not stop the sends to the others.
     */
    public boolean sendGuardianMessage(String guardianMessage1, String guardianMessage2,
                                       String guardianMessage3, String message){
        try {
            return sendGuardianMessage_internal(guardianMessage1,guardianMessage2,guardianMessage3,message);
        } catch (Exception e) {
            LoggingManager.getInstance().log(e);
        }

        return false;
    }

    private boolean sendGuardianMessage_internal(String guardianMessage1, String guardianMessage2, String guardianMessage3, String message) {
        SmsManager sms = SmsManager.getDefault();
        Log.d("sqs", "sms!!" + guardianMessage1 + " :" + guardianMessage2);
        // The 70-character threshold matches the single-part limit for SMS in UCS-2 encoding. A
        // 150-character text is split by divideMessage, and each part goes to every non-empty
        // number before the next part is sent.
        if (message.length() > 70)
        {
            ArrayList<String> messageArr = sms.divideMessage(message);
            for (String msg : messageArr)
            {
                // Only an empty string is skipped. A null number reaches sendTextMessage, which
                // throws IllegalArgumentException for an empty destination; the catch here logs
                // it.
                if (!"".equals(guardianMessage1))
                    try
                    {
                        sms.sendTextMessage(guardianMessage1, null, msg, null, null);
                    }
                    catch (Exception e) {
                        LoggingManager.getInstance().log(e);
                    }
                if (!"".equals(guardianMessage2))
                    try
                    {
                        sms.sendTextMessage(guardianMessage2, null, msg, null, null);
                    } catch (Exception e) {
                        LoggingManager.getInstance().log(e);
                    }
                if (!"".equals(guardianMessage3))
                    try
                    {
                        sms.sendTextMessage(guardianMessage3, null, msg, null, null);
                    } catch (Exception e) {
                        LoggingManager.getInstance().log(e);
                    }
            }
        }
        else {
            // A text of 70 characters or fewer goes out as one SMS per non-empty number.
            if (!"".equals(guardianMessage1))
                try
                {
                    sms.sendTextMessage(guardianMessage1, null, message, null, null);
                } catch (Exception e) {
                    LoggingManager.getInstance().log(e);
                }
            if (!"".equals(guardianMessage2))
                try
                {
                    sms.sendTextMessage(guardianMessage2, null, message, null, null);
                } catch (Exception e) {
                    LoggingManager.getInstance().log(e);
                }
            if (!"".equals(guardianMessage3))
                try
                {
                    sms.sendTextMessage(guardianMessage3, null, message, null, null);
                } catch (Exception e) {
                    LoggingManager.getInstance().log(e);
                }
        }
        return false;
    }
    /**
     * No send is wrapped in its own try/catch here. The first exception stops every later send and
     * reaches the catch in sendMessage2.
     */
    private boolean sendErrorMessage(SmsManager sms, String phone1, String phone2, String phone3, String message){
        if (message.length() > 70 )
        {
            ArrayList<String> messageArr = sms.divideMessage(message);
            for (String msg : messageArr)
            {
                if (!"".equals(phone1))
                    sms.sendTextMessage(phone1, null, msg, null, null);
                if (!"".equals(phone2))
                    sms.sendTextMessage(phone2, null, msg, null, null);
                if (!"".equals(phone3))
                    sms.sendTextMessage(phone3, null, msg, null, null);
            }
        }
        else {
            if (!"".equals(phone1))
                sms.sendTextMessage(phone1, null, message, null, null);
            if (!"".equals(phone2))
                sms.sendTextMessage(phone2, null, message, null, null);
            if (!"".equals(phone3))
                sms.sendTextMessage(phone3, null, message, null, null);
        }

        return true;
    }

    /**
     * Sends the SOS text and then two map links to each non-empty number. Like sendErrorMessage,
     * it has no per-send try/catch, so the first exception ends all remaining sends.
     */
    private boolean sendTextMessage(String phone1, String phone2, String phone3, String message,String url_google, String url_cn, String url_google_map, String url_google_map_cn,SmsManager sms, String phone_code1, String phone_code2, String phone_code3) {
        // For a long text, all its parts go to every number first, and only then does each number
        // get its two link messages.
        if (message.length() > 70 )
        {
            ArrayList<String> messageArr = sms.divideMessage(message);
            for (String msg : messageArr)
            {
                if (!"".equals(phone1))
                    sms.sendTextMessage(phone1, null, msg, null, null);
                if (!"".equals(phone2))
                    sms.sendTextMessage(phone2, null, msg, null, null);
                if (!"".equals(phone3))
                    sms.sendTextMessage(phone3, null, msg, null, null);
            }
            // Numbers with the +86 country code get the google.cn links
            if (!"".equals(phone1)){
                // The match is exact. A code written as "86" without the plus, or a null code,
                // gets the .com links.
                if("+86".equals(phone_code1)){
                    sms.sendTextMessage(phone1, null, url_cn, null, null);
                    sms.sendTextMessage(phone1, null, url_google_map_cn, null, null);
                }else{
                    sms.sendTextMessage(phone1, null, url_google, null, null);
                    sms.sendTextMessage(phone1, null, url_google_map, null, null);
                }

            }

            if (!"".equals(phone2)){
                if("+86".equals(phone_code2)){
                    sms.sendTextMessage(phone2, null, url_cn, null, null);
                    sms.sendTextMessage(phone2, null, url_google_map_cn, null, null);
                }else{
                    sms.sendTextMessage(phone2, null, url_google, null, null);
                    sms.sendTextMessage(phone2, null, url_google_map, null, null);
                }

            }
            if (!"".equals(phone3)){
                if("+86".equals(phone_code3)){
                    sms.sendTextMessage(phone3, null, url_cn, null, null);
                    sms.sendTextMessage(phone3, null, url_google_map_cn, null, null);
                }else{
                    sms.sendTextMessage(phone3, null, url_google, null, null);
                    sms.sendTextMessage(phone3, null, url_google_map, null, null);
                }
            }

            // Reached after every send call has returned without throwing; it does not confirm
            // delivery.
            return true;
        }
        else if (message.length() <= 70)
        {
            // For a short text, each number gets the text and then its two links, three SMS in a
            // row, before the next number starts. Three numbers mean nine messages.
            if (!"".equals(phone1))
            {
                if("+86".equals(phone_code1)){
                    sms.sendTextMessage(phone1, null, message, null, null);
                    sms.sendTextMessage(phone1, null, url_cn, null, null);
                    sms.sendTextMessage(phone1, null, url_google_map_cn, null, null);
                }else{
                    sms.sendTextMessage(phone1, null, message, null, null);
                    sms.sendTextMessage(phone1, null, url_google, null, null);
                    sms.sendTextMessage(phone1, null, url_google_map, null, null);
                }

            }

            if (!"".equals(phone2))
            {
                if("+86".equals(phone_code2)){
                    sms.sendTextMessage(phone2, null, message, null, null);
                    sms.sendTextMessage(phone2, null, url_cn, null, null);
                    sms.sendTextMessage(phone2, null, url_google_map_cn, null, null);
                }else{
                    sms.sendTextMessage(phone2, null, message, null, null);
                    sms.sendTextMessage(phone2, null, url_google, null, null);
                    sms.sendTextMessage(phone2, null, url_google_map, null, null);
                }

            }

            if (!"".equals(phone3))
            {
                if("+86".equals(phone_code3)){
                    sms.sendTextMessage(phone3, null, message, null, null);
                    sms.sendTextMessage(phone3, null, url_cn, null, null);
                    sms.sendTextMessage(phone3, null, url_google_map_cn, null, null);
                }else{
                    sms.sendTextMessage(phone3, null, message, null, null);
                    sms.sendTextMessage(phone3, null, url_google, null, null);
                    sms.sendTextMessage(phone3, null, url_google_map, null, null);
                }

            }

            return true;
        }
        return false;
    }
}
