/*
 * Stores arbitrary Java objects in a SharedPreferences file by serializing them with
 * ObjectOutputStream and saving the bytes as a Base64 string under a key; load reverses the steps.
 * A round trip needs the object to be Serializable. The default file is "simplestorage", opened in
 * MODE_MULTI_PROCESS.
 */
package com.galsavio.yeedriving.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.common.YCDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SimpleStorageUtil {
	public static final String SIMPLE_STORAGE = "simplestorage";
	SharedPreferences sp;
	
	public SimpleStorageUtil(){
		this(SIMPLE_STORAGE);		
	}
	
	public SimpleStorageUtil(String prefsName){
		this(prefsName, Context.MODE_MULTI_PROCESS);
	}
	
	/**
	 * Preferences come from the application singleton, which must exist before any instance is
	 * built.
	 */
	public SimpleStorageUtil(String prefsName, int mode){
		if(sp == null){
			sp = YeedrivingApplication.getInstance().getSharedPreferences(prefsName, mode);
		}
	}
	
	public void save(String name, Object obj){
		String objInBase64 = getSerializableString(obj);
		// commit writes synchronously before save returns.
		sp.edit().putString(name, objInBase64).commit();
		YCDebug.Print(this, name + " saved.");
	}
	
	public Object load(String name){		
		String objInBase64 = sp.getString(name, "");
		// A missing key and a stored empty string both read as null.
		if(objInBase64.equals("")){
			return null;
		}
		else{
			YCDebug.Print(this, name + " loaded");
			return getObject(objInBase64);	
		}
	}
	
	private String getSerializableString(Object obj) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Base64.DEFAULT wraps lines, and getObject decodes with the same flag, which accepts
		// them.
		return  new String(Base64.encodeToString(
				baos.toByteArray(), Base64.DEFAULT));
	}

	/**
	 * Returns null when decoding or deserialization fails, after printing the exception; the
	 * stored class must be loadable.
	 */
	private Object getObject(String objInBase64) {
		Object o = null;
		if(!objInBase64.equals("")){
			byte objInBytes[] = Base64.decode(objInBase64.getBytes(),
					Base64.DEFAULT);

			ByteArrayInputStream bais = new ByteArrayInputStream(objInBytes);
			ObjectInputStream ois;

			try {
				ois = new ObjectInputStream(bais);
				try {
					o = ois.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		

		return o;
	}
	
	public void clear(){
		// Removes every key in this preferences file, including keys not written through save.
		sp.edit().clear().commit();
	}
}
