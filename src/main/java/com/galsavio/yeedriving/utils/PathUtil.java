/*
 * Finds and creates the app's folders on external storage: a root folder named FOLDER_APP under
 * the primary storage directory, with image, video, thumbnail and temp subfolders beneath it. Each
 * subfolder getter builds on getFolderPathOfAPP. Each getter returns a path ending in "/", or ""
 * when a folder is missing and cannot be created, so callers must check for "".
 * getSdCardPathExternal looks for a writable storage root and falls back to mount points read from
 * /etc/vold.fstab when primary storage is not mounted.
 */
package com.galsavio.yeedriving.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PathUtil {
	public static final String FOLDER_APP 		= "leindriving";
	public static final String FOLDER_IMAGE = "image";
	public static final String FOLDER_THUMB = "thumbnail";
	public static final String FOLDER_VIDEO = "video";
	public static final String FOLDER_TEMP = "temp";
	
	
	/**
	 * True only for MEDIA_MOUNTED; a read-only mount has a different state and counts as absent.
	 */
	public static boolean isExitsSdcard()
	{
	if (Environment.getExternalStorageState().equals(
	Environment.MEDIA_MOUNTED))
	{
	return true;
	}
	else
	return false;
	}
	
	/**
	 * @return SD卡的根目录
	 */
	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * 
	 * @return App专用目录路径，可写
	 */
	public static String getFolderPathOfAPP(){
		// mkdir creates only the last segment, so the call fails and "" is returned if the storage
		// root itself is missing.
		String destDir = getSdcardPath() + "/"+ FOLDER_APP + "/";
		File appDir = new File(destDir);
		if (!appDir.exists()) {
			if (appDir.mkdir())
				;
			else {
				destDir = "";
			}
		}
		return destDir;
	}

	/**
	 * 若不存在，创建名为image的目录 ；
	 * 
	 * @return 图片目录路径:xxxx/image
	 */
	public static String getFolderPathOfImage() {
		String destDir = getFolderPathOfAPP();
		// An empty root means the app folder is unavailable, so the subfolder step is skipped and
		// "" is passed on.
		if (destDir.equals("")) {
			destDir = "";
		} else {
			// For example, root ".../leindriving/" becomes ".../leindriving/image/", keeping the
			// trailing slash so file names can be appended directly.
			destDir += FOLDER_IMAGE + "/";
			File image = new File(destDir);
			if (!image.exists()) {
				if (image.mkdir())
					;
				else {
					destDir = "";
				}
			}
		}

		return destDir;
	}

	/**
	 * 若不存在，创建名为xxxx/video的目录
	 * 
	 * @return 视频文件目录路径
	 */
	public static String getFolderPathOfVideo() {
		// Same pattern as getFolderPathOfImage, with FOLDER_VIDEO as the subfolder.
		String destDir = getFolderPathOfAPP();
		if (destDir.equals("")) {
			destDir = "";
		} else {
			destDir += FOLDER_VIDEO + "/";
			File video = new File(destDir);
			if (!video.exists()) {
				if (video.mkdir())
					;
				else {
					destDir = "";
				}
			}
		}
		return destDir;
	}
	
	/**
	 * 若不存在，创建名为xxxx/thumbnail的目录
	 * 
	 * @return 缩略图目录路径
	 */
	public static String getFolderPathOfThumb() {
		// Same pattern as getFolderPathOfImage, with FOLDER_THUMB as the subfolder.
		String destDir = getFolderPathOfAPP();
		if (destDir.equals("")) {
			destDir = "";
		} else {
			destDir += FOLDER_THUMB + "/";
			File thumb = new File(destDir);
			if (!thumb.exists()) {
				if (thumb.mkdir())
					;
				else {
					destDir = "";
				}
			}
		}
		return destDir;
	}
	
	/**
	 * 若不存在，创建名为xxxx/temp的目录
	 * 
	 * @return 临时文件目录路径
	 */
	public static String getFolderPathOfTemp() {
		// Same pattern as getFolderPathOfImage, with FOLDER_TEMP as the subfolder.
		String destDir = getFolderPathOfAPP();
		if (destDir.equals("")) {
			destDir = "";
		} else {
			destDir += FOLDER_TEMP + "/";
			File tempDir = new File(destDir);
			if (!tempDir.exists()) {
				if (tempDir.mkdir())
					;
				else {
					destDir = "";
				}
			}
		}
		return destDir;
	}
	
	/**以下 为了检测外置SDCard选项**/
	public static String getSdCardPathExternal() {
		String str="";
		// When primary storage is mounted, its path is returned directly with no writability
		// probe.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			
			File f=new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			str=f.getAbsolutePath();
		}
		else
		{
			
			str = "";
			ArrayList<String> dev_mountsSdCard = getDevMountList();
		
			// The loop does not stop on success, so a later mount that passes overwrites str; a
			// later failure puts back the path found before it.
			for (String string : dev_mountsSdCard) {
			
					File f = new File(string);
					if ((!f.isDirectory()) || (!f.canWrite()))
						continue;
					String found = str;
					str = f.getAbsolutePath();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"ddMMyyyy_HHmmss");
					Date date = new Date(System.currentTimeMillis());
					// The probe name is "test_" followed by day, month, year, an underscore and
					// the time. mkdirs therefore succeeds only if the mount accepts writes, and
					// the probe is removed straight away.
					File sampleFile = new File(str, "test_"
							+ formatter.format(date));
					if (sampleFile.mkdirs())
						sampleFile.delete();
					else
						str = found;
				
			}
			// Stays "" when no listed mount passed the probe.
			if (!str.equals("")) {
				File f=new File(str);
				str=f.getAbsolutePath();
			}

			
		}

		return str;
	}

	/**
	 * Reads /etc/vold.fstab, splits it on single spaces and takes the token two places after any
	 * token containing "dev_mount", keeping it only if that path exists. For "dev_mount sdcard
	 * /mnt/sdcard auto ..." the list gets "/mnt/sdcard". A missing or unreadable file is printed
	 * and gives an empty list.
	 */
	private static ArrayList<String> getDevMountList() {
		File file = new File("/etc/vold.fstab");
		StringBuilder inSB = new StringBuilder("");
		try {
			InputStream is = new FileInputStream(file);
			int temp = 0;
			while ((temp = is.read()) != -1) {
				// Each byte becomes one char, so the file is read as single-byte text.
				inSB.append((char) temp);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String temp = inSB.toString();
		String[] toSearch = temp.split(" ");
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < toSearch.length; i++) {
			// contains rather than equals still matches a token with a leading newline, and the i
			// + 2 check keeps the lookahead in bounds near the end.
			if (toSearch[i].contains("dev_mount") && i + 2 < toSearch.length) {
				if (new File(toSearch[i + 2]).exists()) {
					out.add(toSearch[i + 2]);
					
				}
			}
		}
		return out;
	}
}
