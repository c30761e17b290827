/*
 * Fetches a URL over HttpURLConnection, reads the whole body as UTF-8 text and parses it into one
 * JSONObject.
 */
package com.calnevan.stressbuster;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class jasonparser {

	// GETs the address and parses its body as a JSON object. The callers catch only
	// JSONException, so a failed fetch is reported as one too.
	public JSONObject getJSONFromUrl(String url) throws JSONException {
		StringBuilder body = new StringBuilder();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line ends, so each is put back as '\n'; JSON ignores that
				// whitespace.
				body.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			throw new JSONException("Fetching " + url + " failed: " + e);
		}
		// Parsing is outside the try, so malformed or empty text raises the JSONObject
		// constructor's own JSONException, without the address in its message.
		return new JSONObject(body.toString());
	}
}
