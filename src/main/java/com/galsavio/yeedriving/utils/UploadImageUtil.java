/*
 * Uploads a local image by reading its bytes, Base64-encoding them and sending them in one request
 * to a named server interface along with an id property. The constants name the interfaces for
 * four kinds of image. If the file can't be read, the view callback gets a failure at once and no
 * request is sent. Otherwise the outcome arrives through the callbacks handed to Conn.
 */
package com.galsavio.yeedriving.utils;

import android.util.Base64;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.common.YCDebug;
import com.galsavio.yeedriving.utils.connection.Conn;
import com.galsavio.yeedriving.utils.connection.YCRequest;
import com.galsavio.yeedriving.utils.connection.callback.ModelCallback;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadImageUtil {
	public static final String INTERFACE_UPLOAD_RESINDENTIAL = "photoApi.rPCImage";
	public static final String INTERFACE_UPLOAD_AVATAR = 	"photoApi.avatar";
	public static final String INTERFACE_UPLOAD_IDC_FRONT = "photoApi.iDCImageFront";
	public static final String INTERFACE_UPLOAD_IDC_BACK = "photoApi.iDCImageBack";	
	
	public static void uploadImage(String interfaceName,
			String idKey, int id, 
			String filePath,
			ModelCallback modelCallback, ViewCallBack viewCallback){
		String imageStream = convertImageToString(filePath);
		// Null means the file could not be opened or read; the message text comes from the
		// get_path_failed string resource.
		if (imageStream == null) {
			viewCallback.onFailure(YeedrivingApplication.getInstance().getString(R.string.get_path_failed));
			return;
		}
		doUpload(interfaceName, idKey, id, imageStream, modelCallback, viewCallback);
	}
	
	private static void doUpload(String interfaceName,String idKey, int id, String imageStream, ModelCallback modelCallback, ViewCallBack viewCallback) {
		Conn conn = new Conn();
		YCRequest request = new YCRequest();
		
		request.setInterface(interfaceName);
		// The id goes under the caller-chosen key, next to the image under the fixed key "stream".
		request.addProperty(idKey, id);
		request.addProperty("stream", imageStream);
		
		conn.addRequest(request);
		// viewCallback is passed before modelCallback here, the reverse of uploadImage's parameter
		// order.
		conn.startWithCallbacks(viewCallback, modelCallback);
	}
	
	/**
	 * Reads the whole file into memory and returns it Base64-encoded, or null if it cannot be read.
	 */
	public static String convertImageToString(String imgFilePath){
		byte[] data = null;
		try{
		   InputStream in = new FileInputStream(imgFilePath);
		   // The buffer is sized from available() and filled by a single read call.
		   data = new byte[in.available()];
		   in.read(data);
		   in.close();
		   }
		catch (IOException e)
		{
		   e.printStackTrace();
		   return null;
		}
		
		YCDebug.println("转成字节流：" + data.length);
		
		// Every 3 bytes become 4 characters, so a 30000-byte file gives 40000 characters, plus the
		// newline DEFAULT inserts every 76 characters.
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
