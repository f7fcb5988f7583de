package com.braveto.w22.constant;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * One request for HttpAsynctask / HttpPostAsyncTask: the URL, its form parameters and the
 * bearer token to send.
 */
public class HttpAccessPair {

    private String url;

    private List<NameValuePair> pairList;

    private String bearerToken;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<NameValuePair> getPairList() {
        return pairList;
    }

    public void setPairList(List<NameValuePair> pairList) {
        this.pairList = pairList;
    }

    public String getBearerToken() {
        return bearerToken;
    }

    public void setBearerToken(String bearerToken) {
        this.bearerToken = bearerToken;
    }
}
