/*
 * Plain holder for one media item: its file path, name, parent name and an optional bitmap, each
 * exposed through a getter and setter. The two int constants and isChecked are declared here, but
 * no method in this class reads or writes them.
 */
package com.wellavia.media;

import android.graphics.Bitmap;

public class Bean {
	public static final int VIDEO_BEAN = 1001;
	public static final int PICTURE_BEAN = 1002;
	
	private boolean isChecked = false;
	private String locationPath;
	private String name;
	private String parentName;
	private Bitmap bitmap;
	
	
	public Bean() {
		super();
	}


	/**
	 * The first argument fills locationPath, and any field not passed stays null.
	 */
	public Bean(String path, Bitmap bitmap,String name, String parentName) {
		super();
		this.locationPath = path;
		this.bitmap = bitmap;
		this.name = name;
		this.parentName = parentName;
	}


	@Override
	public String toString() {
		// The string leaves out isChecked and prints the bitmap through its own toString.
		return "Bean{" +
				"locationPath='" + locationPath + '\'' +
				", name='" + name + '\'' +
				", parentName='" + parentName + '\'' +
				", bitmap=" + bitmap +
				'}';
	}

	public String getLocationPath() {
		return locationPath;
	}


	public void setLocationPath(String locationPath) {
		this.locationPath = locationPath;
	}


	public String getParentName() {
		return parentName;
	}


	public void setParentName(String parentName) {
		this.parentName = parentName;
	}


	public Bitmap getBitmap() {
		return bitmap;
	}


	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}
	
}
