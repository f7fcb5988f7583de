/*
 * Lets the user pick a phonebook contact that the server recognises and returns that contact's
 * number and prefix to the calling screen. onCreate builds the list, the hidden search box and a
 * progress dialog, then starts ContactSyncAsyncTask. Its doInBackground gathers the device phone
 * numbers in international form, posts them as a JSON array and fills the shared wecareContacts
 * list from the reply. onPostExecute then runs on the UI thread and, on success, calls
 * populateList to sort the list and bind it. A tap on a row calls onItemClicked, which sends the
 * chosen entry back through setResult.
 */
package com.braveto.w22.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.github.tamir7.contacts.Contact;
import com.github.tamir7.contacts.Contacts;
import com.github.tamir7.contacts.PhoneNumber;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.braveto.hekaplus.R;
import com.braveto.w22.adpter.RVadapter;
import com.braveto.w22.adpter.RviewClickListener;
import com.braveto.w22.model.WecareContact;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.RestHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/***************************************************************************
 * The WeCareContactSync screen that lists the phonebook contacts known to
 * the server and returns the chosen one to the caller.
 *
 ****************************************************************************/

public class WeCareContactSync extends Activity implements RviewClickListener {

    private AppCompatTextView txt_contacts;
    private EditText search;
    private RecyclerView rview;
    private ProgressDialog progressDialog;
    private ImageView measure_help_back2;
    /**
     * The background task clears and refills this list; populateList sorts it and the adapter
     * shows it; onItemClicked reads it by position. It is only read on the UI thread after
     * doInBackground has returned.
     */
    private List<WecareContact> wecareContacts = new ArrayList<>();
    private RVadapter rVadapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wecareaddcontactsync);
        rview = (RecyclerView) findViewById(R.id.rview);
        txt_contacts = (AppCompatTextView) findViewById(R.id.txt_contacts);
        measure_help_back2 = (ImageView) findViewById(R.id.measure_help_back2);
        search = (EditText) findViewById(R.id.search);
        // Stays hidden until populateList finds at least one contact, so the filter is never
        // offered for an empty list.
        search.setVisibility(View.GONE);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rview.setLayoutManager(layoutManager);

        measure_help_back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /** Filter the contacts as the user types */
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // rVadapter stays null until populateList runs, so this check prevents filtering
                // before the sync has produced an adapter.
                if (rVadapter != null && rVadapter.getItemCount() > 0) {
                    rVadapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.prog_dialog_pls_w8));
        progressDialog.setTitle(getString(R.string.prog_dialog_loading));
        // Non-cancelable, so the user cannot dismiss it while the sync runs; only onPostExecute
        // closes it.
        progressDialog.setCancelable(false);
        ContactSyncAsyncTask contactSyncAsyncTask = new ContactSyncAsyncTask();
        contactSyncAsyncTask.execute();
    }

    /** Method to populate the list with the contacts fetched */
    private void populateList() {
        if (wecareContacts.size() > 0) {
            /** Sort the contacts in ascending order */
            Collections.sort(wecareContacts);
            txt_contacts.setText("" + wecareContacts.size() + " " + getString(R.string.contacts));
            search.setVisibility(View.VISIBLE);
        } else {
            txt_contacts.setText("" + 0 + " " + getString(R.string.contacts));
            search.setVisibility(View.GONE);
        }
        // The adapter is built over the same list instance, not a copy of it.
        rVadapter = new RVadapter(WeCareContactSync.this, wecareContacts);
        rview.setAdapter(rVadapter);
    }

    /** Method overridden from the RviewClickListener interface that returns the 
     * value to the previous Activity */
    @Override public void onItemClicked(int position) {
        // The position is used directly as an index into the sorted wecareContacts, so the adapter
        // rows must line up with that list.
        WecareContact wContact = wecareContacts.get(position);
        Intent intent = new Intent();
        intent.putExtra("phNum", wContact.getNumber());
        intent.putExtra("prefix", wContact.getPrefix());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /** Method overridden in order to apply Calligraphy concepts to the Activity */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /********************************************************************************************
     * AsyncTask class that collects the phonebook numbers, posts them to the server and
     * stores the returned contacts in a separate list.
     *******************************************************************************************/
    private class ContactSyncAsyncTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {

            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            List<Contact> contacts = Contacts.getQuery().find();
            ArrayList<String> contactList = new ArrayList<>();
            for (Iterator<Contact> contactsIterator = contacts.iterator(); contactsIterator.hasNext(); /**/) {
                List<PhoneNumber> phoneNumberList = contactsIterator.next().getPhoneNumbers();
                for (PhoneNumber phoneNumber : phoneNumberList) {
                    Log.i("phnum", phoneNumber.getNumber() + " --- " + phoneNumber.getNormalizedNumber());
                    String number = phoneNumber.getNumber();
                    // Only spaces are removed; other characters in the stored number stay as they
                    // are.
                    number = number.replaceAll(" ", "");
                    // A local number gets the calling code of the SIM's country. For example, "555
                    // 1234" with SIM ISO "us" becomes "5551234", then "+1" plus that gives
                    // "+15551234".
                    if (!number.startsWith("+")) {
                        String countryCode = null;
                        TelephonyManager tm = (TelephonyManager) WeCareContactSync.this.getSystemService(Context.TELEPHONY_SERVICE);
                        String countryCodeValue = tm.getSimCountryIso().toUpperCase();
                        // When the SIM country ISO is empty, the number is left without a leading
                        // "+", and the check below then drops it.
                        if (countryCodeValue.length() > 0) {
                            countryCode = "+" + Integer.toString(PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCodeValue));
                            number = countryCode + number;
                        }
                    }
                    // Only numbers in international form are kept. The check runs after
                    // normalising, so the same number stored under two contacts is sent once.
                    if (number.startsWith("+") && !contactList.contains(number))
                        contactList.add(number);
                }
            }
            // Gson turns the list into a JSON array string such as ["+15551234","+447700900123"].
            String jsonText = new Gson().toJson(contactList);
            if (jsonText.startsWith("\"") && jsonText.endsWith("\"")) {
                /** Strip the quotes wrapping the JSON array */
                jsonText = jsonText.replaceFirst("\"\\[", "[").replace("\\]\"", "]");
            }


            HashMap<String, String> params = new HashMap<>();
            // The whole array goes to the server as the value of one form field named "contacts".
            params.put("contacts", jsonText);
            String response = RestHelper.getInstance().postCall(WeCareContactSync.this, HttpUtil.getPHPUrlWithAction(""), params);

            try {
                // Cleared before parsing so entries from a previous run never mix in; on any
                // failure the list stays empty.
                wecareContacts.clear();
                JSONObject jObj = new JSONObject(response);
                // A missing or non-numeric statusCode throws JSONException, which leads to result
                // 103.
                int statusCode = jObj.getInt("statusCode");
                if (statusCode == 200) {
                    JSONArray contactsArray = jObj.getJSONArray("contacts");
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic element type, so Gson builds WecareContact
                    // objects instead of generic maps.
                    Type listType = new TypeToken<List<WecareContact>>() {
                    }.getType();
                    List<WecareContact> target = gson.fromJson(contactsArray.toString(), listType);
                    wecareContacts.addAll(target);
                    // The result codes are 101 for parsed contacts, 102 for a reply whose status
                    // is not 200, and 103 for a reply that cannot be parsed as JSON.
                    return 101;
                }


            } catch (JSONException e) {
                e.printStackTrace();
                return 103;
            }

            return 102;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Only 101 fills the screen. On 102 and 103 the dialog just closes, and the count
            // label and list keep their layout defaults.
            switch (integer) {
                case 101:
                    populateList();
                    // The dialog is closed after the adapter is set, so the list is bound before
                    // the user can touch the screen.
                    progressDialog.cancel();
                    break;
                case 102:
                    progressDialog.cancel();
                    break;
                case 103:
                    progressDialog.cancel();
                    break;
            }
        }
    }
}
