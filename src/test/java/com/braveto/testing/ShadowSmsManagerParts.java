// Stand-in for the phone's splitting of a long SMS (SmsManager.divideMessage, which Robolectric leaves to a telephony
// service it doesn't have); sending is Robolectric's own ShadowSmsManager.
package com.braveto.testing;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * divideMessage splits as a phone does: text of GSM 7-bit characters goes in one SMS of up to 160 septets, or in
 * parts of 153 (a character of the extension table takes two septets and stays whole); text with any other
 * character goes as UCS-2, in one SMS of up to 70 chars or in parts of 67 (a surrogate pair stays whole).
 * Robolectric keeps only the last text sent; this shadow also keeps every one, in order.
 */
@Implements(SmsManager.class)
public class ShadowSmsManagerParts extends ShadowSmsManager {

    private static final String GSM = "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?"
            + "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà";
    private static final String GSM_EXTENSION = "\f^{}\\[~]|€";

    private final List<TextSmsParams> sent = new CopyOnWriteArrayList<>();

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        boolean gsm = true;
        int septets = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (GSM.indexOf(c) >= 0) {
                septets++;
            } else if (GSM_EXTENSION.indexOf(c) >= 0) {
                septets += 2;
            } else {
                gsm = false;
            }
        }
        ArrayList<String> parts = new ArrayList<>();
        if ((gsm ? septets : text.length()) <= (gsm ? 160 : 70)) {
            parts.add(text);
            return parts;
        }
        int limit = gsm ? 153 : 67;
        int start = 0;
        int used = 0;
        for (int i = 0; i < text.length(); ) {
            int chars = Character.charCount(text.codePointAt(i));
            int cost = gsm ? (GSM_EXTENSION.indexOf(text.charAt(i)) >= 0 ? 2 : 1) : chars;
            if (used + cost > limit) {
                parts.add(text.substring(start, i));
                start = i;
                used = 0;
            }
            used += cost;
            i += chars;
        }
        parts.add(text.substring(start));
        return parts;
    }

    @Override
    @Implementation
    protected void sendTextMessage(String destinationAddress, String scAddress, String text,
                                   PendingIntent sentIntent, PendingIntent deliveryIntent) {
        super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        sent.add(getLastSentTextMessageParams());
    }

    /** Every text sent through this SmsManager, in order. */
    public List<TextSmsParams> getSentTextMessages() {
        return sent;
    }
}
