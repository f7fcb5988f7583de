/*
 * Turns phone broadcasts into call events. Outgoing-call broadcasts only record the dialled
 * number, while phone-state broadcasts are mapped to TelephonyManager call states and passed to
 * onCallStateChanged. That method compares each state with the previous one and fires one of the
 * empty callbacks that subclasses override: incoming start, outgoing start, incoming end, outgoing
 * end or missed call. The last state, start time, direction and number are static, so they survive
 * the receiver being recreated between broadcasts.
 */
package com.braveto.w22.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

public abstract class PhonecallReceiver extends BroadcastReceiver {

    //The receiver will be recreated whenever android feels like it.  We need a static variable to remember data between instantiations

    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;


    @Override
    public void onReceive(Context context, Intent intent) {
        //We listen to two intents.  The new outgoing call only tells us of an outgoing call.  We use it to get the number.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // Only stores the number; the outgoing start is reported later, when the state changes
            // to off-hook.
            savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
        } else {
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // A state string matching none of the three stays 0, which is the value of
            // CALL_STATE_IDLE, so it is handled as idle.
            int state = 0;
            if(stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                state = TelephonyManager.CALL_STATE_IDLE;
            }
            else if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            }
            else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                state = TelephonyManager.CALL_STATE_RINGING;
            }


            onCallStateChanged(context, state, number);
        }
    }

    //Derived classes should override these to respond to specific events of interest

    public void onIncomingCallStarted(Context ctx, String number, Date start) {
    }

    public void onOutgoingCallStarted(Context ctx, String number, Date start) {
    }

    public void onIncomingCallEnded(Context cx, String number, Date start, Date end) {
    }

    public void onOutgoingCallEnded(Context cx, String number, Date start, Date end) {
    }

    public void onMissedCall(Context cx, String number, Date start) {
    }

    //Deals with actual events

    public void onCallStateChanged(Context context, int state, String number) {
        // Repeated broadcasts of the same state are ignored, so each transition fires at most one
        // callback.
        if (lastState == state) {
            return;
        } else {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    isIncoming = true;
                    callStartTime = new Date();
                    savedNumber = number;
                    onIncomingCallStarted(context, number, callStartTime);
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:

                    // Off-hook straight after ringing means an incoming call was answered, and its
                    // start was already reported at ringing, so nothing fires. Off-hook from idle
                    // is an outgoing call, reported with the number saved from the outgoing-call
                    // broadcast.
                    if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                        isIncoming = false;
                        callStartTime = new Date();
                        onOutgoingCallStarted(context, savedNumber, callStartTime);
                    }

                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    // Idle straight after ringing means the call was never answered, so it is
                    // reported as missed. Otherwise isIncoming decides which end callback gets the
                    // start time and the current time. Example: ringing, then off-hook, then idle
                    // gives incoming started followed by incoming ended.
                    if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                        onMissedCall(context, savedNumber, callStartTime);
                    } else if (isIncoming) {
                        onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                    } else {
                        onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                    }
                    break;
            }
            // Updated only after the callbacks, because the branches above read the previous
            // state.
            lastState = state;
        }
    }


}
