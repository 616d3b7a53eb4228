package com.nordatra.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileName {

	@SuppressLint("SimpleDateFormat")
	public static String generateFileName() {
		Date data = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd-HH-mm-ss");
		return dateFormat.format(data);

	}

	public static String getSDPath() {
		File sdDir = null;
		sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		return sdDir.toString();
	}

	public static String createFolder(String folderName, String fileName) {
		File file = new File(getSDPath() + "/" + folderName);
		if (!file.exists()) {
			// Only one level is created with mkdir, so the folder under the storage root must be
			// creatable directly.
			file.mkdir();// 如果该文件夹不存在，则进行创建
		}
		// The format's first 10 characters are yyyy-MM-dd, so captures are grouped into one folder
		// per day. "HH" is a 24-hour clock, so names from morning and evening differ.
		String folder1 = generateFileName().substring(0, 10);
		Log.d("EseeNetOpenGlActivity","folder1:"+folder1);
		File file1 = new File(getSDPath() + "/" + folderName + "/" + folder1);
		if (!file1.exists()) {
			file1.mkdir();
		}
		return getSDPath() + "/" + folderName + "/" + folder1 + "/" + fileName;

	}

	public static String getDataFileName(Context context,String mSuffix){
		// The app's external files directory can be unavailable; this code does not check for
		// that.
		String datapath=context.getApplicationContext().getExternalFilesDir(null).getPath()+"/";
		
		return datapath+mSuffix;
	}
	
}
