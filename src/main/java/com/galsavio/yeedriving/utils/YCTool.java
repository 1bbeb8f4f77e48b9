/*
 * Static helpers for empty-string checks, percentage text, image-server URLs with a local drawable
 * fallback, loading images into ImageViews, and reading text assets.
 */
package com.galsavio.yeedriving.utils;

import android.widget.ImageView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.common.YCConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

public class YCTool {
	public static boolean isStringNull(String str){
		
		// A string of spaces is not empty here and returns false.
		if(str == null || str.length() < 1){
			return true;
		}
		else{
			return false;
		}
	}
	
	public static String getPercent(long x,long total) 
	{ 
	String result="";//接受百分比的值 
	double x_double=x; 
	// The division is done in double, so a total of 0 gives a non-finite quotient, not an
	// exception.
	double tempresult=x_double/total; 
	 // The "0%" pattern multiplies by 100 and rounds to a whole number: getPercent(1, 3) gives
	 // "33%" and getPercent(2, 3) gives "67%".
	 DecimalFormat df1 = new DecimalFormat("0%");

	result=df1.format(tempresult);
	
	return result; 
	} 
	
	public static String getImageUrl(String urlFromFeild){
		String url = "drawable://" + R.drawable.common_seat;

		if ((urlFromFeild != null) && (urlFromFeild.length() >= 1)) {
			// The field value is appended unencoded as the path query parameter.
			url = "http://" + YCConstant.imageServerAddress() + "/ycapp/view.nut?path=" + urlFromFeild;
		}
		
		return url;
	}
	
	public static String getImageThumbUrl(String urlFromFeild){
		String url = "drawable://" + R.drawable.common_seat;

		String path = "thumbnail/";
		if ((urlFromFeild != null) && (urlFromFeild.length() >= 1)) {
			// Like getImageUrl, but with "thumbnail/" in front of the path, so "a.jpg" becomes
			// "path=thumbnail/a.jpg".
			url = "http://" + YCConstant.imageServerAddress() + "/ycapp/view.nut?path=" + path + urlFromFeild;
		}
		
		return url;
	}

	public static void fillImageView(ImageView iv, String urlFromFeild, int imgId){
		// Unlike the URL builders, the fallback is the caller's imgId, and a non-empty value
		// always loads the thumbnail URL.
		String uri = (isStringNull(urlFromFeild))
				   ? "drawable://" + imgId : getImageThumbUrl(urlFromFeild);
		ImageLoader.getInstance().displayImage(uri, iv);
	}

	public static String getTextFileFromAssets(String filename) {
		try (InputStreamReader isr = new InputStreamReader(YeedrivingApplication.getInstance().getResources().getAssets().open(filename))) {

			BufferedReader br = new BufferedReader(isr);

			StringBuilder sb = new StringBuilder();

			String buffer = new String();
			// readLine drops line endings, so lines are joined with no separator; an IOException
			// returns "".
			while ((buffer = br.readLine()) != null) {
				sb.append(buffer);
			}

			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}


}
