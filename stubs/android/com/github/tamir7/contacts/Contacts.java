// Stand-in for tamir7 contacts' Contacts: reads the phone book's numbers through ContactsContract, grouped per contact.
package com.github.tamir7.contacts;

import android.app.ActivityThread;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Contacts {

    private Contacts() {
    }

    public static Query getQuery() {
        return new Query();
    }

    public static class Query {

        Query() {
        }

        /** Blocks on the contacts provider; the caller runs it off the main thread. */
        public List<Contact> find() {
            // The app hands no Context to this library, so the running application's is used.
            Context context = ActivityThread.currentApplication();
            Map<Long, Contact> contacts = new LinkedHashMap<Long, Contact>();
            // Only the phone table is read, so a contact without any number never appears in the
            // result, unlike the library's query, which also returns contacts without numbers
            // unless it is told to filter them out.
            Cursor cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String number = cursor.getString(1);
                        if (number == null) {
                            continue;
                        }
                        long contactId = cursor.getLong(0);
                        Contact contact = contacts.get(contactId);
                        if (contact == null) {
                            contact = new Contact();
                            contacts.put(contactId, contact);
                        }
                        contact.addPhoneNumber(new PhoneNumber(number, cursor.getString(2)));
                    }
                } finally {
                    cursor.close();
                }
            }
            return new ArrayList<Contact>(contacts.values());
        }
    }
}
