/*
 * Posts a map of form parameters to one URL off the main thread and hands the outcome to an IHTTP
 * delegate. Callers fill the map through the add overloads, then call exec or stat, which pass the
 * task to AsyncTaskHelper. doInBackground posts through RestHelper and logs the URL, the
 * parameters as JSON and the raw reply. onPostExecute then forwards the wrapped reply to the
 * delegate. Parameters should be added before execution, because the map is read during the
 * background step.
 */
package com.braveto.w22.utils;

import android.content.Context;

import com.braveto.w22.http.HttpServerResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PHPHttpTask extends HttpTask {

    private String url;
    private IHTTP delegate;
    private HashMap<String, String> map ;
    public String description;
    public Context context;
    public boolean print;

    public PHPHttpTask(Context context,String url, IHTTP delegate)
    {
        super(url, delegate);
        this.url=url;
        this.delegate=delegate;
        map= new HashMap<>();
        this.context = context;

    }

    /**
     * A repeated key replaces the earlier value, here and in the other add overloads.
     */
    public void add(String key, String value)
    {
        map.put(key,value);
    }

    @Override
    public void add(String key, long timeStamp) {
        map.put(key,  String.valueOf(timeStamp));
    }


    public void add(HashMap<String, String> map)
    {
        for (String key : map.keySet()) {
            this.map.put(key, map.get(key));
        }
    }
    @Override
    public void add(Map<String, String> map) {
        for (String key : map.keySet()) {
            this.map.put(key, map.get(key));

        }
    }

    @Override
    public void stat() {
        exec();
    }

    public void exec()
    {
        AsyncTaskHelper.execute(this);
    }

    public void setDescription(String desc)
    {
        description=desc;
    }

    @Override
    protected HttpServerResponse doInBackground(Void... voids) {

        String serverResponse= RestHelper.getInstance().postCall(context,url, map);



        LoggingManager.getHttpInstance().log(url);
        LoggingManager.getHttpInstance().log(convert(map));
        LoggingManager.getHttpInstance().log(serverResponse);
        HttpServerResponse response;
        // An empty reply becomes an error response carrying a 400 status body, so the delegate
        // gets a JSON string in both branches.
        if(!serverResponse.equals("")){
            response = new HttpServerResponse(false);
            response.setServerResponse(serverResponse);
        }else {
            response = new HttpServerResponse(true);
            response.setServerResponse("{\"statusCode\": 400}");
        }

        return response;
    }

    @Override
    protected void onPostExecute(HttpServerResponse result) {
        if (delegate != null) delegate.onResults(result);
    }
    /**
     * Builds JSON text for logging. The "data" entry is converted with JSONHelper.getJsonArray,
     * and the other entries are put as strings. An entry whose conversion throws is left out, and
     * a null or empty map gives "{}".
     */
    public static String convert(Map<String,String> parameters) {

        JSONObject jsonObject = new JSONObject();

        if (parameters != null && parameters.size() > 0) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {

                try {
                    if (entry.getKey().equals("data")) {
                        jsonObject.put(entry.getKey(), JSONHelper.getJsonArray(entry.getValue()));
                    } else {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                } catch (Exception ex) {

                }
            }
        }

        return jsonObject.toString();

    }
}
