/*
 * Runs one HTTP request off the UI thread and reports the outcome to an optional
 * RequestTaskListener. The caller passes a pair holding the URL and, for POST, its parameters.
 * doInBackground turns these into a result map whose "status" is "success" or "exception" and
 * whose "data" holds the body or an error text. onPostExecute then turns that map into listener
 * callbacks, and callers without a listener read the map through get().
 */
package com.braveto.w22.net;

import android.os.AsyncTask;

import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.HttpAccessPair;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.RestHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class HttpPostAsyncTask extends AsyncTask<HttpAccessPair, Void, Map<String, String>> {
    NetWorkAccessTools.RequestTaskListener<JSONObject> listener;
    int requestCode;
    /**
     * Defaults to GET; only the three-argument and boolean constructors can make the task a POST.
     */
    boolean isPost = false;

    public HttpPostAsyncTask(NetWorkAccessTools.RequestTaskListener<JSONObject> listener, int requestCode, boolean isPost) {
        this.listener = listener;
        this.requestCode = requestCode;
        this.isPost = isPost;
    }

    public HttpPostAsyncTask(boolean isPost) {
        this.isPost = isPost;
    }

    public HttpPostAsyncTask() {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onRequestStart(requestCode);
        }
    }

    @Override
    protected Map<String, String> doInBackground(HttpAccessPair... pair) {
        Map<String, String> map = new HashMap<>();
        map.put("status", "exception");
        HttpAccessPair pair1 = pair[0];
        String url = pair1.getUrl();
        String responseString = "";
        try {
            if (isPost) {
                Map<String, String> parameterMap = new HashMap<>();
                for (NameValuePair parameter : pair1.getPairList()) {
                    parameterMap.put(parameter.getName(), parameter.getValue());
                }
                responseString = RestHelper.getInstance().postCall(MyApplication.getAppContext(), url, parameterMap);
            } else {
                responseString = RestHelper.getInstance().getCall(MyApplication.getAppContext(), url);
            }
            if (!responseString.equals("")) {
                map.put("status", "success");
                map.put("data", responseString);
            } else {
                map.put("data", "Server error");
            }
        } catch (Exception exception) {
            map.put("data", "error");
            exception.printStackTrace();
        }
        return map;
    }

    @Override
    protected void onPostExecute(Map<String, String> map) {
        super.onPostExecute(map);
        if (listener != null) {
            if (map.get("status").equals("success"))
                listener.onRequestSuccess(JSONHelper.json(map.get("data")), requestCode);
            else
                listener.onRequestFail(requestCode);
            // Finish follows either outcome, so a listener gets exactly one onRequestFinish per
            // task.
            listener.onRequestFinish();
        }
    }
}
