/*
 * Fetches a URL and parses the response body as one JSON object. The request's User-Agent is the
 * system "http.agent" value followed by the text from LCCommon.SetUserAgent for the given
 * activity. A malformed URL, an I/O error or invalid JSON is printed and yields null, so callers
 * must check for null.
 */
package kr.ac.ralrator.lib;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

//JSON Result Parser
public class JSONmethod
{
	LCCommon LC = new LCCommon();
	//Web으로부터 데이터를 받아와서 JSON객체로 변환해주는 method
	public JSONObject downloadUrl(String myurl, Activity pActivity) {

		JSONObject jObject = null;
		InputStream is = null;

		try {
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();

			@SuppressWarnings("static-access")
			String sUserAgent = System.getProperty("http.agent") + LC.SetUserAgent(pActivity);
			conn.setRequestProperty( "User-Agent", sUserAgent);
			
			conn.connect();

			is = conn.getInputStream();            

			// json is UTF-8 by default
			jObject= new JSONObject(convertStreamToString(is));

			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();                                                              
		} catch (JSONException e) {
			e.printStackTrace();
		} 	

		return jObject;

	}
	//데이터를 스트리밍 받은것을 문자열로 바꾸어주는 method
	private static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Each line gets a newline back because readLine strips it; the extra whitespace
				// does not affect JSON parsing.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {          
			try {
				// The stream is closed here even when reading fails, so the caller does not need
				// to close it.
				is.close();
			} catch (IOException e)  {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
