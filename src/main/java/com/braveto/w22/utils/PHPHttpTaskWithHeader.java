/*
 * Follows the same post-and-deliver flow as the plain PHP task, but each request also sends two
 * headers describing the device time zone, and nothing is logged. Parameters collected through the
 * add overloads are posted by RestHelper.postCallWithHeader on a background thread. The wrapped
 * reply reaches the IHTTP delegate in onPostExecute.
 */
package com.braveto.w22.utils;

import android.content.Context;

import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.NetWorkAccessTools;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class PHPHttpTaskWithHeader extends HttpTask {

    private String url;
    private IHTTP delegate;
    private HashMap<String, String> map ;
    public String description;
    public Context context;
    public boolean print;
    private Map<String, String> header;

    public PHPHttpTaskWithHeader(Context context,String url, IHTTP delegate)
    {
        super(url, delegate);
        this.url=url;
        this.delegate=delegate;
        map= new HashMap<>();
        this.context = context;

    }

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

        // Both values are in milliseconds. The raw offset excludes daylight saving, and
        // getDSTSavings gives the zone's saving amount whether or not it is in effect now.
        // Example: a zone at UTC+1 with a one-hour saving sends time-zone 3600000 and time-dst
        // 3600000.
        TimeZone tz = TimeZone.getDefault();
        long time_zone=     tz.getRawOffset();
        long time_dstSaving =tz.getDSTSavings();
        Map<String, String> mHeaderMap =NetWorkAccessTools.getParameterMap(new String[]{"time-zone","time-dst"}, String.valueOf(time_zone), String.valueOf(time_dstSaving));

        String serverResponse= RestHelper.getInstance().postCallWithHeader(context,url, map,mHeaderMap);


        HttpServerResponse response;
        // An empty reply becomes an error response with a 400 status body, so the delegate still
        // gets a JSON string.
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

}
