// Stand-in for afinal's AjaxParams: request fields and files, encoded for FinalHttp through OkHttp.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AjaxParams {

    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public AjaxParams(Map<String, String> source) {
        if (source != null) {
            urlParams.putAll(source);
        }
    }

    /** A file that cannot be read is refused, so the caller can go on without it. */
    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        fileParams.put(key, file);
    }

    /** The fields as a URL query string ("a=1&b=2"), empty when there are none. */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    /** A form body, or a multipart body when files were put. */
    public RequestBody getEntity() {
        if (fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                form.add(entry.getKey(), value(entry.getValue()));
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            multipart.addFormDataPart(entry.getKey(), value(entry.getValue()));
        }
        MediaType octetStream = MediaType.parse("application/octet-stream");
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            File file = entry.getValue();
            multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(octetStream, file));
        }
        return multipart.build();
    }

    private static String value(String value) {
        return value == null ? "" : value;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(value(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
