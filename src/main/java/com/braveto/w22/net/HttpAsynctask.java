/*
 * Runs one form-encoded HTTP POST on a background thread and reduces the outcome to a two-entry
 * map. status is "success" or "exception", and data is the response body or a short error text.
 * Only the first HttpAccessPair is used: its url and name-value pairs become the request. The
 * request goes through the client from HttpClientHelper, with fixed headers, timeouts and a retry
 * handler.
 */
package com.braveto.w22.net;

import android.os.AsyncTask;
import android.util.Log;

import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.HttpAccessPair;
import com.braveto.w22.utils.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpAsynctask extends AsyncTask<HttpAccessPair, Integer, Map<String, String>> {

    @Override
    protected Map<String, String> doInBackground(HttpAccessPair... params) {
        //获取url
        String url = params[0].getUrl();
        //获取参数
        List<NameValuePair> pairList = params[0].getPairList();

        //封装成Post形式的请求
        HttpPost post = new HttpPost(url);

        System.out.println("HttpAsynctask start...");
        Map<String, String> paramsMap = new HashMap<String, String>();
        try {

            post.setHeader("time_zone", TimeUtils.offSetTimeZone());
            post.setHeader("time_dst", TimeUtils.offSetSummerTimeZone());
            post.setHeader("vipFlag", MyApplication.Application_Vip + "");
            post.setHeader("access_token", "YOUR_ACCESS_TOKEN");

            // Headers are set before getAllHeaders, so the loop below logs all four of them.
            Header[] header = post.getAllHeaders();
            Log.v("server-url 2", url);
            for (int i = 0; i < header.length; i++) {
                Log.i("---------------------", header[i].getName() + "::" + header[i].getValue());
            }


            //UTF-8转码
            post.setEntity(new UrlEncodedFormEntity(pairList, HTTP.UTF_8));
            //封装成HttpClient对象
            HttpClient httpClient = HttpClientHelper.getHttpClient();
            //设置请求超时时间
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
            // Reads time out after 16000 ms, alongside the 8000 ms connect timeout above; both are
            // set again on the helper's client on every run.
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 16000);
            // Allows one retry, and true permits retrying even a request already sent. The cast
            // below needs the helper to return a DefaultHttpClient; any other type throws
            // ClassCastException, which the catch reports as Internet error.
            HttpRequestRetryHandler handler = new DefaultHttpRequestRetryHandler(1, true);
            ((DefaultHttpClient) httpClient).setHttpRequestRetryHandler(handler);
            //执行请求
            HttpResponse httpResponse = httpClient.execute(post);
            //当服务器返回的请求码是200时，说明请求成功，获取请求的消息主体
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(httpResponse.getEntity());

                System.out.println("HttpAsynctask network result:" + result);

                // Only status 200 counts as success; any other code, such as 404 or 500, yields
                // data "Server error".
                paramsMap.put("status", "success");
                paramsMap.put("data", result);
            } else {
                Log.i("httpResponse.getStatusLine().getStatusCode()=", httpResponse.getStatusLine().getStatusCode() + "");
                //当返回码不为200时
                paramsMap.put("status", "exception");
                paramsMap.put("data", "Server error");
            }

        } catch (Exception ex) {
            // Any exception, whether from encoding, connecting, a timeout or reading the body,
            // becomes "Internet error".
            paramsMap.put("status", "exception");
            paramsMap.put("data", "Internet error");
        }
        return paramsMap;
    }

}
