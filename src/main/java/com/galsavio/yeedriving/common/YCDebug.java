/*
 * Gates console and logcat output behind the isDebug switch and builds a JSON string identifying
 * the device. The Print overloads differ only in the tag they use: the one taking a tag logs under
 * that tag, and the rest log under TAG and ignore their first argument.
 */
package com.galsavio.yeedriving.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class YCDebug {
    public static final String TAG = "YeeDriving";
	/**
	 * Because this is a compile-time constant, setting it to false lets the compiler drop every
	 * guarded logging body.
	 */
	public static final boolean isDebug = true;
	
	public static void println(String msg){
		if(isDebug){
			System.out.println(msg == null ? "null" : msg);
		}
	}
    
    public static void Print(String tag, String msg){
        if(isDebug){
            Log.i(tag, msg);
        }
    }
	
    public static void Print(Context ctx, String msg){
        if(isDebug){
            Log.i(TAG, msg);
        }
    }
    
    public static void Print(Object ctx, String msg){
        if(isDebug){
            Log.i(TAG, msg);
        }
    }
    
    public static void Print(String msg){
        if(isDebug){
            Log.i(TAG, msg);
        }
    }
    
    public static String getDeviceInfo(Context context) {
        try{
          org.json.JSONObject json = new org.json.JSONObject();
          android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)context.getSystemService(Context
            .TELEPHONY_SERVICE);
          String device_id = tm.getDeviceId();
          android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager)context.getSystemService(Context
            .WIFI_SERVICE);
          String mac = wifi.getConnectionInfo().getMacAddress();
          json.put("mac", mac);
          // An empty device ID is replaced by the MAC, and then by ANDROID_ID if it is still
          // empty, so device_id holds the first non-empty of the three; the raw MAC is stored
          // under "mac" either way.
          if( TextUtils.isEmpty(device_id) ){
              device_id = mac;
          }
          if( TextUtils.isEmpty(device_id) ){
              device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
          }
          json.put("device_id", device_id);
          return json.toString();
        } catch(Exception e){
          e.printStackTrace();
        }
        return null;
      }
}
