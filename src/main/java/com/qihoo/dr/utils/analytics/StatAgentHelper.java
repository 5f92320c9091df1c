/*
 * Wraps the QHStatAgent reporting SDK in static methods that set it up once, forward lifecycle,
 * page, push and custom events to it, and log each call through AppLog. A static flag makes init
 * do its SDK setup only on the first call. Every event method calls init before reporting, while
 * onResume, onPause, onPageStart and onPageEnd do not call it. Single values passed to the
 * parameter methods go through sanitizeValue before being put into a property map, but
 * onEventWithProperties forwards the caller's map unchanged. Every event method except onPushEvent
 * catches any Throwable and logs a warning instead of throwing.
 */
package com.qihoo.dr.utils.analytics;

import android.content.Context;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

public class StatAgentHelper {
    /**
     * Flipped to true before the SDK calls run, so if QHStatAgent.init throws, later calls return
     * early and never retry it.
     */
    private static boolean initialized = false;

    public static void init(Context context){
        if(initialized){
            return;
        }

        initialized=true;
        QHStatAgent.init(context);
        // Passes false, so activity duration is not tracked automatically by the SDK here.
        QHStatAgent.openActivityDurationTrack(context,false);


        AppLog.info("QHStatAgentHelper", "init");
    }

    /**
     * Any Throwable from the SDK or the log call is swallowed without a trace, and this does not
     * call init.
     */
    public static void setDebugMode(Context ctx,boolean debugMode) {
        try{
        	QHConfig.setDebugMode(ctx,debugMode);
            QHStatAgent.setLoggingEnabled(debugMode);
            AppLog.info("QHStatAgentHelper", "setDebugMode=" + debugMode);
        }catch(Throwable ex){
        	
        }
    }

    public static void onResume(Context context){
        QHStatAgent.onResume(context);
    }

    public static void onPause(Context context){
        QHStatAgent.onPause(context);
    }

    public static void onPageStart(Context context, String page){
        QHStatAgent.onPageStart(context,page);
        AppLog.info("QHStatAgentHelper", "onPageStart " + page);
    }

    public static void onPageEnd(Context context,String page){
        QHStatAgent.onPageEnd(context,page);
        AppLog.info("QHStatAgentHelper", "onPageEnd " + page);
    }

    public static void onPushEvent(Context context,String messageID,long action){
        // This call has no try block, so an exception from init or the SDK reaches the caller; the
        // fourth argument is always null.
        init(context); QHStatAgent.onPushEvent(context,messageID,action,(String)null);
        AppLog.info("QHStatAgentHelper", "onPushEvent message_id = " + messageID+" type = " + action);
    }

    public static void onEvent(Context context, String eventID) {
        try {
            init(context); QHStatAgent.onEvent(context, eventID);
            AppLog.info("QHStatAgentHelper", "onEvent eventID = " + eventID);
        } catch (Throwable t) {
            AppLog.warnWithTrace("QHStatAgentHelper", "onEvent", t);
        }
    }
    
    /**
     * Returns "" for null and strips every space, comma, colon and square bracket, so "a b,[c]:d"
     * becomes "abcd"; keys are never passed through this.
     */
    public static String sanitizeValue(String value) {
        if (value == null) {
            return "";
        } 
        // 不允许有空格， 逗号，冒号，中括号
        return value.replaceAll("[ ,:\\[\\]]", "");
    }
    
    public static void onEventWithParam(Context context, String eventID, String key,
            String value) {
        try {
            init(context); HashMap<String,String> props = new HashMap<String,String>();
            
            props.put(key, sanitizeValue(value));
            
            QHStatAgent.onEvent(context, eventID, props);
            // The log line shows the value as given, before sanitizing.
            AppLog.info("QHStatAgentHelper", "onEvent eventID = " + eventID+"  "+ key +"="+value);
        } catch (Throwable t) {
            AppLog.warnWithTrace("QHStatAgentHelper", "onEvent", t);
        }
        
    }

    public static void onEventWithTwoParams(Context context, String eventID, String key1, String value1,
            String key2, String value2) {
        try {
            init(context); HashMap<String,String> props = new HashMap<String,String>();
            
            props.put(key1, sanitizeValue(value1));
            // If key1 equals key2, the second put replaces the first, so only value2 is reported.
            props.put(key2, sanitizeValue(value2));
            
            QHStatAgent.onEvent(context, eventID, props);
            AppLog.info("QHStatAgentHelper", "onEvent eventID = " + eventID+"  "+ key1 +"="+value1+"  "+key2+"="+value2);
        } catch (Throwable t) {
            AppLog.warnWithTrace("QHStatAgentHelper", "onEvent", t);
        }
    }
    
    public static void onEventWithFourParams(Context context, String eventID, String key1, String value1,
    		String key2, String value2,String key3,String value3,String key4,String value4) {
    	try {
    		init(context); HashMap<String,String> props = new HashMap<String,String>();
            
            // Same rule as the two-value variant: a repeated key keeps the value from the last
            // put.
            props.put(key1, sanitizeValue(value1));
            props.put(key2, sanitizeValue(value2));
            props.put(key3,sanitizeValue(value3));
            props.put(key4,sanitizeValue(value4));
            
            QHStatAgent.onEvent(context, eventID, props);
            AppLog.info("QHStatAgentHelper", "onEvent eventID = " + eventID+"  "+ key1 +"="+value1
            		+"  "+key2+"="+value2
            		+"  "+key3+"="+value3
            		+"  "+key4+"="+value4);
    	} catch (Throwable t) {
            AppLog.warnWithTrace("QHStatAgentHelper", "onEvent", t);
        }
    	
    }
    
    public static void onEventWithProperties(Context context, String eventID, HashMap<String,String> props) {
    	try {
    		// The map goes to the SDK without sanitizeValue, so its values keep any spaces,
    		// commas, colons or brackets.
    		init(context); QHStatAgent.onEvent(context, eventID, props);
            AppLog.info("QHStatAgentHelper", "onEvent eventID = " + eventID+" properties = "+props); 
    	} catch (Throwable t) {
            AppLog.warnWithTrace("QHStatAgentHelper", "onEvent", t);
        }
    	
    }
}
