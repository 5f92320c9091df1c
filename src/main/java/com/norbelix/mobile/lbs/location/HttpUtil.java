/*
 * Sends one HTTP request and returns the response body as text, or null on any failure or on a
 * status other than 200. When a body is given the request is a POST, and bodies of 8 bytes or more
 * are compressed by gzip before writing. The reply is read by readStream. The static timeout
 * applies to both connect and read and is shared by every call, so it must be set before post
 * runs.
 */
package com.norbelix.mobile.lbs.location;

import android.os.Build;

import com.norbelix.mobile.lbs.location.accesspoint.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

final class HttpUtil {
	/**
	 * Milliseconds for both the connect and read timeouts; LocationTask overwrites it from its
	 * option before each network request.
	 */
	static int timeout = 6000;
	
	public static String post(String url,byte[] content,HashMap<String,String> headers) {
		HttpURLConnection con = null;
		try {
			URL realUrl = new URL(url);
			con = (HttpURLConnection) realUrl.openConnection(); 
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 &&
					Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
				con.setRequestProperty("Connection", "Close");
			}
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			// With a null body nothing is written, so the connection keeps its default method.
			if(content!=null){
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setDoInput(true);
				OutputStream os=null;
				try {
					byte[] gzipData;
					// bodies shorter than 8 bytes are sent uncompressed
					if(content.length < 8){	
						os = con.getOutputStream();
						os.write(content);
					} else {
						gzipData= gzip(content);
						// The header must be set before getOutputStream, because request
						// properties can no longer be changed once the connection is open.
						con.setRequestProperty("Content-Encoding", "gzip");
						os = con.getOutputStream();
						os.write(gzipData);
						if(Util.isDebug){
							Util.d("gzip:"+gzipData.length+"/"+content.length);
						}
					}
				
				} catch (IOException e) {
					// A write failure is only logged; the code still goes on to read the response
					// code below.
					e.printStackTrace();
				} finally{
					if(os!=null){
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			int responseCode = con.getResponseCode();
			if (responseCode == 200) {
				return readStream(con.getInputStream());
			} else {
				Util.e("request rejected:" + responseCode + ", " + readStream(con.getErrorStream()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(con!=null){
				con.disconnect();
			}
		}
		// Reached on a non-200 status or on any exception.
		return null;
	}
	
	private static String readStream(InputStream stream){
    	try{
    		StringBuilder sb = new StringBuilder();
    		InputStreamReader is=new InputStreamReader(stream);
    		BufferedReader br=new BufferedReader(is);
    		// Lines are appended without their line breaks, so a body of "a\nb" becomes "ab".
    		for(String ln=br.readLine();ln!=null;ln=br.readLine()){
    			sb.append(ln);
    		}
    		return sb.toString();
    	}catch(IOException e){
    		e.printStackTrace();
    	}finally{
        	try {
        		stream.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	return null;
    }

	private static byte[] gzip(byte[] data) throws IOException{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		GZIPOutputStream gos = null;
		try {
			gos = new GZIPOutputStream(os);
			gos.write(data);
			// finish writes the gzip trailer into os; without it toByteArray would return an
			// incomplete stream.
			gos.finish();

			return os.toByteArray();
		} finally {
			os.close();
			if (gos != null) {
				gos.close();
			}
		}
	}
}
