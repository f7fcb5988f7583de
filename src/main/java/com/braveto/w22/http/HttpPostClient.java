/*
 * Sends blocking HTTP GET and POST requests and wraps each outcome in an HttpServerResponse
 * instead of throwing. The public request methods retry a failing request up to three times, with
 * randomized waits that double. The private post overloads turn a parameter map into a form body
 * and choose a plain or TLS connection from the URL prefix. The per-connection methods set
 * headers, write the body, read the reply and mark I/O failures as connection errors. The request
 * methods block the calling thread, so callers run them off the main thread, as the task classes
 * do.
 */
package com.braveto.w22.http;

import android.text.TextUtils;

import com.braveto.helolx.MyApplication;
import com.braveto.w22.utils.TimeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

public class HttpPostClient {
	private static final int MAX_ATTEMPTS = 3;
	/**
	 * Base wait in ms. A random 0–999 ms is added once per call and the sum doubles after every
	 * failure, so a draw of 200 gives waits of 1700, 3400 and then 6800 ms.
	 */
	private static final int BACKOFF_MILLI_SECONDS = 1500;
	private static final Random random = new Random();

	/**
	 * Returns the response body, or an empty string when the response reports an error, so a
	 * failed call and an empty successful body look the same.
	 */
	public static String postRequest1(String url, Map<String, String> params) {
		HttpServerResponse response = postRequest(url, params);
		if (!response.hasError()) {
			return response.response();
		} else {
			return "";
		}
	}

	/**
	 * Issue a POST request to the server.
	 *
	 * @param url    POST address.
	 * @param params request parameters.
	 */
	public static HttpServerResponse postRequest(String url, Map<String, String> params) {
		// a hidden blank address goes to the server setting, as in RestHelper and NetWorkAccessTools
		url = com.braveto.w22.utils.HttpUtil.resolve(url);
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		HttpServerResponse response = null;
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			response = post(url, params);
			if (!response.hasError()) {
				break;
			}

			// Here we are simplifying and retrying on any error.
			delay(backoff);
			// increase backoff exponentially
			backoff *= 2;
		}
		if (response == null) {
			response = new HttpServerResponse(true);
		}
		return response;
	}

	/**
	 * Sends a raw body with an optional content type through the same retry loop; unlike the map
	 * overload, it does not pass the URL through HttpUtil.resolve.
	 */
	public static HttpServerResponse postRequest(String url, String json, String contentType) {
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		HttpServerResponse response = null;
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			response = post(url, json, contentType);
			if (!response.hasError()) {
				break;
			}

			// Here we are simplifying and retrying on any error.
			delay(backoff);
			// increase backoff exponentially
			backoff *= 2;
		}
		if (response == null) {
			response = new HttpServerResponse(true);
		}
		return response;
	}

	/**
	 * GET with the same retry schedule. A non-200 reply leaves the body unset, and
	 * HttpServerResponse decides whether that counts as an error.
	 */
	public static HttpServerResponse getRequest(String url) {
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		HttpServerResponse response = null;
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			response = httpGet(url);
			if (!response.hasError()) {
				break;
			}

			// Here we are simplifying and retrying on any error.
			delay(backoff);
			// increase backoff exponentially
			backoff *= 2;
		}
		if (response == null) {
			response = new HttpServerResponse(true);
		}
		return response;
	}

	private static final String USER_AGENT = "Android";

	/**
	 * Makes a single GET attempt: records the status code, reads the body only for a 200, and
	 * turns a malformed URL or any I/O failure into a connection error that carries the exception.
	 */
	private static HttpServerResponse httpGet(final String url) {
		HttpServerResponse response = new HttpServerResponse();
		HttpURLConnection connection = null;
		try {
			URL obj = new URL(url);
			connection = (HttpURLConnection) obj.openConnection();

			connection.setRequestMethod("GET");
			int code = connection.getResponseCode();
			response.mstatus = code;
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream inputstream = connection.getInputStream();
				response.setServerResponse(readInputStream(inputstream));
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			response.setConnectionError(true);
			response.setexception(e);
		} catch (IOException e) {
			e.printStackTrace();
			response.setConnectionError(true);
			response.setexception(e);
		}
		if (connection != null) {
			connection.disconnect();
		}
		return response;
	}

	/**
	 * Builds a form-encoded body in the map's iteration order; for example, the key "a b" with
	 * value "x&y" plus c=1 becomes a+b=x%26y&c=1, and an empty map gives an empty body.
	 */
	private static HttpServerResponse post(final String endpoint, Map<String, String> params) {
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		StringBuilder bodyBuilder = new StringBuilder();
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			bodyBuilder.append(formEncode(param.getKey())).append('=').append(formEncode(param.getValue()));
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();

		if (endpoint.startsWith("http://")) {
			return (postHttp(endpoint, body));
		} else {
			return (postHttps(endpoint, body));
		}
	}

	private static HttpServerResponse post(final String endpoint, String body) {
		return post(endpoint, body, null);
	}

	/**
	 * String.valueOf turns a null key or value into the text null before encoding, and URLEncoder
	 * writes spaces as '+'.
	 */
	private static String formEncode(String s) {
		try {
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(s);
		}
	}

	private static HttpServerResponse post(final String endpoint, String body, String contenttype) {
		if (endpoint.startsWith("http://")) {
			return (postHttp(endpoint, body, contenttype));
		} else {
			return (postHttps(endpoint, body, contenttype));
		}
	}

	private static HttpServerResponse postHttp(final String endpoint, String body) {
		return postHttp(endpoint, body, null);
	}

	/**
	 * Plain-HTTP POST. Besides the user agent and token, it sends time zone, DST and vip headers
	 * that the HTTPS path does not, and it sets the content type header only when one is given.
	 */
	private static HttpServerResponse postHttp(final String endpoint, String body, String contenttype) {
		HttpServerResponse response = new HttpServerResponse();
		HttpURLConnection conn = null;
		try {
			URL url;
			url = new URL(endpoint);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("time_zone", TimeUtils.offSetTimeZone());
			conn.setRequestProperty("time_dst", TimeUtils.offSetSummerTimeZone());
			conn.setRequestProperty("vipFlag", MyApplication.Application_Vip + "");

            conn.setRequestProperty("access_token", "YOUR_ACCESS_TOKEN");

			if (!TextUtils.isEmpty(contenttype)) {
				conn.setRequestProperty("Content-Type", contenttype);
			}
			conn.setRequestProperty("User-Agent", USER_AGENT);
			conn.setDoOutput(true);

			// With an empty body no output stream is opened, and getResponseCode below sends the
			// request without a body.
			if (!TextUtils.isEmpty(body)) {
				OutputStream outputstream = conn.getOutputStream();
				writeOutputStream(outputstream, body);
			}
			int code = conn.getResponseCode();
			response.mstatus = code;
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream inputstream = conn.getInputStream();
				response.setServerResponse(readInputStream(inputstream));
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			response.setConnectionError(true);
			response.setexception(e);
		} catch (IOException e) {
			e.printStackTrace();
			response.setConnectionError(true);
			response.setexception(e);
		}
		if (conn != null) {
			conn.disconnect();
		}
		return response;
	}

	private static HttpServerResponse postHttps(final String endpoint, String body) {
		return postHttps(endpoint, body, null);
	}

	/**
	 * HTTPS POST with the same flow as postHttp; the cast requires the endpoint to open an
	 * HttpsURLConnection, which means an https URL.
	 */
	private static HttpServerResponse postHttps(final String endpoint, String body, String contenttype) {
		HttpServerResponse response = new HttpServerResponse();
		HttpsURLConnection conn = null;
		try {
			URL url;
			url = new URL(endpoint);
			conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", USER_AGENT);
			if (!TextUtils.isEmpty(contenttype)) {
				conn.setRequestProperty("Content-Type", contenttype);
			}
            conn.setRequestProperty("access_token", "YOUR_ACCESS_TOKEN");
			conn.setDoOutput(true);
			if (!TextUtils.isEmpty(body)) {
				OutputStream outputstream = conn.getOutputStream();
				writeOutputStream(outputstream, body);
			}
			int code = conn.getResponseCode();
			response.mstatus = code;
			// The body of a 400 response is read as well
			if (code == HttpsURLConnection.HTTP_OK || code == HttpsURLConnection.HTTP_BAD_REQUEST) {
				// For 4xx codes getInputStream throws, so the body of a 400 reply has to be read
				// from the error stream.
				InputStream inputstream = code == HttpsURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
				response.setServerResponse(readInputStream(inputstream));
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			response.setConnectionError(true);
			response.setexception(e);
		} catch (IOException e) {
			e.printStackTrace();
			response.setConnectionError(true);
			response.setexception(e);
		}
		if (conn != null) {
			conn.disconnect();
		}
		return response;
	}

	/**
	 * Encodes with the platform default charset, which is UTF-8 on Android, and closes the stream,
	 * which ends the request body.
	 */
	private static void writeOutputStream(OutputStream os, String body) throws IOException {

		os.write(body.getBytes());
		os.flush();
		os.close();
	}

	/**
	 * readLine drops line terminators, so a reply of "a", newline, "b" comes back as "ab"; if the
	 * read fails, whatever was read so far is returned.
	 */
	private static String readInputStream(InputStream inputstream) {
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(inputstream));
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return sb.toString();
	}

	/**
	 * An interrupt only ends the wait early; the retry loop then carries on.
	 */
	private static void delay(long backoff) {
		try {
			Thread.sleep(backoff);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Single GET with no retry that adds a JSON content type, time zone headers and account
	 * headers; the status code and a 200 body are handled as in httpGet.
	 */
	public static HttpServerResponse httpGetSleep(final String url) {
		HttpServerResponse response = new HttpServerResponse();
		HttpURLConnection connection = null;
		try {
			TimeZone tz = TimeZone.getDefault();
			long rawOffest = tz.getRawOffset();
			long DSTSavings = tz.getDSTSavings();
			URL obj = new URL(url);
			connection = (HttpURLConnection) obj.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-Type", "application/json");
			// Time-Zone is the raw offset plus DST savings in ms, so 3600000 + 3600000 sends
			// 7200000, while Time-Dst sends 3600000.
			connection.setRequestProperty("Time-Zone", "" + (DSTSavings + rawOffest));
			connection.setRequestProperty("Time-Dst", "" + DSTSavings);
			connection.setRequestProperty("secrete", "YOUR_SECRET");
			connection.setRequestProperty("account", "YOUR_ACCOUNT");

			int code = connection.getResponseCode();
			response.mstatus = code;
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream inputstream = connection.getInputStream();
				response.setServerResponse(readInputStream(inputstream));
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			response.setConnectionError(true);
			response.setexception(e);
		} catch (IOException e) {
			e.printStackTrace();
			response.setConnectionError(true);
			response.setexception(e);
		}
		if (connection != null) {
			connection.disconnect();
		}
		return response;
	}
}
