/*
 * Sends one scan to the location server and turns its JSON reply into a QHLocation. request builds
 * the body with toRequestString, signs the URL, posts it through HttpUtil and hands the reply to
 * parseResponse. errorCode records the outcome for LocationTask, which reads it when request
 * returns null. It holds 40000 for an unbuildable body, 20400 for no reply, the parse result
 * otherwise and 0 on success.
 */
package com.norbelix.mobile.lbs.location;

import com.norbelix.mobile.lbs.location.accesspoint.LocationParam;
import com.norbelix.mobile.lbs.location.accesspoint.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class NetworkLocationRequest {
	static String baseUrl= "https://api.map.example/local"; 
	int errorCode= 20000;
	
	public final QHLocation request(LocationParam param,boolean needAddress){
		StringBuilder sb= new StringBuilder();
		if(!param.toRequestString(sb, needAddress, "+")){
			errorCode= 40000;
			return null;
		}
		String content= sb.toString();
		errorCode= 20000;
		
		String url= baseUrl;
		
		// getBytes uses the platform default charset.
		byte[] data= content.getBytes();
		url= SignatureUtil.instance.signature(url);
		
		if(Util.isDebug){
			Util.d(url + " => " + content);
		}

		String res= HttpUtil.post(url, data, null);

		if(res==null){
			errorCode= 20400;
		} else {
			if(Util.isDebug){
				Util.d("=>>>response:"+res);
			}
			errorCode= 0;
		}
		
		// An empty reply returns null with errorCode left at 0.
		if(res==null || res.length()==0){
			return null;
		}
		
		QHLocation loc= new QHLocation("network");
		
		errorCode= parseResponse(res,loc);
		if(errorCode!=0){
			return null;
		}
		
		loc.resetTime();
		
		return loc;
	}
	
	private static int parseResponse(String res,QHLocation loc){
		JSONObject jObj;
		try {
			jObj= (JSONObject)new JSONTokener(res).nextValue();
			// Any code other than 10000 is returned as the error, e.g. 10003 gives 10003.
			if(jObj.has("code")){
				int code= jObj.optInt("code");
				if(code!=10000){
					return code-10000+10000;
				}
			}
			
			String status= jObj.optString("status");
			// A status other than "1" gives 30001, which LocationTask uses to lengthen
			// rescheduling and to skip repeat requests for an unchanged scan.
			if(!"1".equals(status)){
				return 30001;
			}
			
			JSONObject result= jObj.optJSONObject("result");
			if(result==null){
				return 30000;
			}
			
			// map the server's location type to the QHLocation type
			int type= result.optInt("type");
			switch(type){
			case 3:
				type= QHLocation.eLocation_Type_Gps;
				break;
			case 2:
				type= QHLocation.eLocation_Type_Wifi;
				break;
			// Server types map as 3 to GPS, 2 to Wi-Fi, 1 to cell, 0 to hybrid and any other to other.
			case 1:
				type= QHLocation.eLocation_Type_Cell;
				break;
			case 0:
				type= QHLocation.eLocation_Type_Hybrid;
				break;
			default:
				type= QHLocation.eLocation_Type_Other;
			}
			loc.setType(type);
			 
			if(result.has("location")){
				// The array holds latitude at index 0 and longitude at index 1.
				JSONArray latlng= result.getJSONArray("location");
				loc.setLongitude(latlng.getDouble(1));
				loc.setLatitude(latlng.getDouble(0));
			}
			if(result.has("radius")){
				loc.setAccuracy((float)result.getDouble("radius"));
			}
			
			if(result.has("country") ||
			   result.has("city") ){
				LocAddress address= LocAddress.parseJosn(result);
				loc.setAddress(address);
			}
			
			// Without coor_type the fix is taken as GCJ02.
			String coor= result.optString("coor_type","GCJ02");
			
			loc.setCoorType(coor);
		} catch (Exception e) {
			// Any failure, such as a reply that is not a JSON object or a location array that is
			// too short, gives 30000 and logs at most 100 characters of the reply.
			Util.e("parse error:"+ ((res.length()>100)? res.substring(0,100):res));
			return 30000;
		}
		return 0;
	}
}
