package com.wellavia.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 图库工具类: the app's pictures and videos, image loader settings, thumbnails and sizes.
 */
public class Util {

	private static final String[] PICTURE_SUFFIXES = { ".jpg", ".jpeg", ".png" };
	private static final String[] VIDEO_SUFFIXES = { ".mp4" };

	/**
	 * The pictures under the app's external files directory, where captures are saved.
	 */
	public static List<Bean> traverDir(Context context) {
		ArrayList<Bean> list = new ArrayList<Bean>();
		// getExternalFilesDir returns null when shared storage is unavailable, and the list then
		// stays empty.
		listFiles(context.getExternalFilesDir(null), PICTURE_SUFFIXES, list);
		return list;
	}

	/**
	 * The videos under the app's external files directory, where recordings are saved.
	 */
	public static List<Bean> scanVidoSdCord(Context context) {
		ArrayList<Bean> list = new ArrayList<Bean>();
		listFiles(context.getExternalFilesDir(null), VIDEO_SUFFIXES, list);
		return list;
	}

	private static void listFiles(File dir, String[] suffixes, List<Bean> list) {
		// A null directory, or one listFiles cannot read, adds nothing instead of throwing.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		// listFiles gives no fixed order, so sorting by path keeps the result the same from call
		// to call.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				// Subfolders are scanned in place, at any depth, so their files come where the
				// folder sorts.
				listFiles(file, suffixes, list);
				continue;
			}
			// Lower-cased so ".JPG" or ".Mp4" match the suffix lists.
			String name = file.getName().toLowerCase();
			for (String suffix : suffixes) {
				if (name.endsWith(suffix)) {
					// The last argument is the folder holding the file, not the top directory.
					list.add(new Bean(file.getAbsolutePath(), null, file.getName(), dir.getName()));
					// Stop at the first matching suffix so a file is added only once.
					break;
				}
			}
		}
	}

	public static ImageLoaderConfiguration getImageConfiguration(Context context) {
		// With LIFO the most recently requested images load first. Threads run at priority 3, and
		// memory keeps one size per image.
		return new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
	}

	/**
	 * Pictures are decoded to their view's size and kept in memory; skin3 shows while one loads or
	 * when it cannot be read.
	 */
	public static DisplayImageOptions getUserLogoImageOption(Context context) {
		// getIdentifier returns 0 when the package has no such mipmap.
		int skin = context.getResources().getIdentifier("skin3", "mipmap", context.getPackageName());
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(skin)
				.showImageForEmptyUri(skin)
				.showImageOnFail(skin)
				.cacheInMemory(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * A frame of the video as a thumbnail of the given size, or null when none can be had; kind is
	 * MediaStore.Images.Thumbnails.MINI_KIND or MICRO_KIND.
	 */
	public static Bitmap createVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = null;
		try {
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		} catch (RuntimeException e) {
			// A file that is no video
		}
		if (bitmap != null) {
			// Crops the centre to width by height. OPTIONS_RECYCLE_INPUT recycles the full frame,
			// so only the returned bitmap may be used.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The +0.5 rounds to the nearest pixel for non-negative values: 3 dp at density 1.5 is 4.5
		// + 0.5, giving 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreanWith(Context context) {
		// The current display's width, which changes with orientation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
