/*
 * Runs one form-encoded POST off the main thread and reports the outcome to a listener. Callers
 * fill the parameter map through the constructor and the add overloads, then call exec.
 * doInBackground logs the request when print is set and sends the map through
 * HttpPostClient.postRequest. onPostExecute then runs on the main thread and routes the result to
 * onError or onSuccess. The map must be complete before exec, because doInBackground reads that
 * same map on another thread.
 */
package com.braveto.w22.http;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.braveto.w22.utils.AsyncTaskHelper;

import java.util.HashMap;
import java.util.Map;

public class HttpAsyncTask extends AsyncTask<Void, Void, HttpServerResponse> {

    public boolean print;
    public String description;
    private HashMap<String, String> map;
    private String url;
    private HttpPostListener delegate;
    /**
     * Copies the entries into a fresh map, so later changes to the caller's map do not reach the
     * request; a null map makes putAll throw.
     */
    public HttpAsyncTask(String url, Map<String, String> list, HttpPostListener delegate) {
        this.url = url;
        this.delegate = delegate;
        map = new HashMap<>();
        map.putAll(list);
    }

    public void add(String key, String value) {
        map.put(key, value);
    }

    public void add(String key, long value) {
        map.put(key, String.valueOf(value));
    }

    /**
     * Copies each entry in and overwrites any key already present, so {a=1} followed by {a=2}
     * leaves a=2.
     */
    public void add(HashMap<String, String> map) {
        for (String s : map.keySet()) {
            this.map.put(s, map.get(s));
        }
    }

    public void exec() {
        AsyncTaskHelper.execute(HttpAsyncTask.this);
    }

    /**
     * Sets the description that is logged before the request when {@link #print} is true.
     *
     * @param description the description to use for this task
     */
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected HttpServerResponse doInBackground(Void... args) {
        print(description);
        HttpServerResponse response = HttpPostClient.postRequest(url, map);
        if (response == null) {
            response = new HttpServerResponse(true);
        }
        if (print) {
            response.print();
        }
        return response;
    }

    public void print(String description)
    {
        if (!print)
            return;
        String params = map.toString();
        if (!TextUtils.isEmpty(description)) {
            Log.v("Heka", description);
        }
        Log.v("Heka", url);
        Log.v("Heka", params);
    }

    @Override
    protected void onPostExecute(HttpServerResponse obj) {
        super.onPostExecute(obj);
        // A null result becomes a connection error, so the listener still gets onError rather than
        // no callback at all.
        if (obj == null) {
            obj = new HttpServerResponse();
            obj.setConnectionError(true);
        }
        if (obj.hasError()) {
            if (delegate != null){
                delegate.onError(obj.error());
            }
        } else {
            if (delegate != null) {
                delegate.onSuccess(obj.response());
            }
        }
    }
}
