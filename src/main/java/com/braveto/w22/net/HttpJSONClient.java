/*
 * Performs a blocking GET and returns the response body as text, or null on any error. The String
 * overload parses the URL first, so a malformed address throws MalformedURLException instead of
 * returning null.
 */
package com.braveto.w22.net;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpJSONClient {

	public String getData(String url) throws MalformedURLException {
		return getData(new URL(url));
	}
	public String getData(URL url) {
	    HttpURLConnection conn=null;
	    InputStream is=null;
	    String result = null;

		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Connect and read each time out after 5000 ms; a timeout is caught below and yields
			// null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.connect();

			
			StringBuffer buffer = new StringBuffer();
			is = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) {
				// readLine drops line endings and each line gets \r\n appended, so body "a\nb"
				// comes back as "a\r\nb\r\n". Text is decoded with the platform default charset.
				buffer.append(line + "\r\n");
			}

			is.close();
			conn.disconnect();
			result = buffer.toString();

		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closing again in finally releases the stream and connection even after a failure
			// partway through; errors from this second close are ignored.
			if (is!=null)
				try {
					is.close();
				} catch (Throwable e) {
				}
			if (conn!=null)
				try {
					conn.disconnect();
				} catch (Throwable e) {
				}
		}

		return result;
	}

}
