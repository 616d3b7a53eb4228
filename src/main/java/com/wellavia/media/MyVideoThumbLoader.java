/*
 * Loads video thumbnails for a GridView through an LruCache keyed by file path. On a miss, an
 * AsyncTask builds a 100x100 micro thumbnail off the UI thread and falls back to a default image
 * if that fails. It caches the result, then sets it on the grid ImageView whose tag equals that
 * path. The view is looked up by tag both before and after loading, so a view that now shows
 * another path is left alone. The default image shares the cache under the key "default_bitmap".
 */
package com.wellavia.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * 视频缩略图缓存类.
 */

public class MyVideoThumbLoader {
	private LruCache<String, Bitmap> lruCache;
	private GridView gridview;
	private ImageView imgView;
	private Context context;
	private String path;
	private Bitmap default_bitmap;
	 
	public MyVideoThumbLoader(GridView gridview) {
		this.gridview = gridview;
		int maxMemory = (int) Runtime.getRuntime().maxMemory();// 获取系统最大内存
		// The cache limit is in bytes, because sizeOf returns byte counts. Example: a 256 MB
		// maximum heap gives a 64 MB limit.
		int maxSize = maxMemory / 4;// 取出最大内存1/4用于存储图片
		lruCache = new LruCache<String, Bitmap>(maxSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	// 添加视频缩略图到缓存图片内
	public void addVideoThumbToCache(String path, Bitmap bitmap) {
		if (getVideoThumbToCache(path) == null) {
			// Stores only when the path is absent, so the first bitmap for a path stays until it
			// is evicted.
			lruCache.put(path, bitmap);
		}
	}

	// 获得缓存中视频缩略图
	public Bitmap getVideoThumbToCache(String path) {
		return lruCache.get(path);
	}

	// 使用内部类AsyncTask来加载视频缩略图
	public void showThumbByAsynctack(Context context, String path) {
		//塞入默认图片
		if(default_bitmap==null&&lruCache!=null){
			// The default is decoded at most once per loader. Later calls skip this block because
			// the field holds it, even if the cache evicts its entry.
			if(getVideoThumbToCache("default_bitmap")==null){//判断缓存中是否存在默认图片缓存对象
				default_bitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("skin3","mipmap",context.getPackageName()));//添加默认图片
				addVideoThumbToCache("default_bitmap", default_bitmap);//添加到缓存中
			}else{
				default_bitmap = getVideoThumbToCache("default_bitmap");
			}
		}
		
		this.context = context;
		// imgView is a shared field, overwritten here on every call and again in onPostExecute.
		imgView = (ImageView) gridview.findViewWithTag(path);
		
		if (getVideoThumbToCache(path) == null) {
			// Each miss starts a new task, so two requests for one path before the first finishes
			// run two tasks.
			new MyBobAsynctack(path).execute(path);
		} else if (path != null && imgView != null&&imgView.getTag().equals(path)) {
			imgView.setImageBitmap(getVideoThumbToCache(path));
		}
	}

	// 内部类继承AsyncTask
	class MyBobAsynctack extends AsyncTask<String, Void, Bitmap> {
		private String path;

		public MyBobAsynctack(String path) {
			this.path = path;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = Util.createVideoThumbnail(params[0], 100, 100, MediaStore.Images.Thumbnails.MICRO_KIND);
			if(bitmap==null){
				// default_bitmap was filled on the UI thread before the task started, so a failed
				// thumbnail still yields an image when the resource exists.
				bitmap = default_bitmap;
			}
			// 如果lruCache中不存在此视频缩略图对象
			if (getVideoThumbToCache(params[0]) == null) {
				addVideoThumbToCache(path, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			Log.i("moe", "onPostExecute......................");
			// The view is found again after loading because the grid may have rebound its views
			// while the task ran.
			imgView = (ImageView) gridview.findViewWithTag(path);
			// 判断imgView容器中是否是当前视频缩略图对象
			if (imgView != null&&bitmap!=null&&imgView.getTag().equals(path)) {
				imgView.setImageBitmap(bitmap);
			}
			
		}
	}
}
