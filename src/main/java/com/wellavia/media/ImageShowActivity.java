/*
 * Full-screen image viewer. It reads an array of file paths and an optional starting path from the
 * launching Intent. It lays a HackyViewPager over a black background, with a tappable close icon
 * in the top-left corner, and pages through the files with one PhotoView each. The inner adapter
 * reads image_path for both its count and each page's file, so image_path has to be filled before
 * setAdapter. Once the adapter is set, the pager jumps to the first path equal to the "position"
 * extra.
 */
package com.wellavia.media;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellavia.media.photoview.PhotoView;

import java.io.File;

import org.appcelerator.titanium.util.Log;

public class ImageShowActivity extends Activity{
	private ViewPager viewPager;
	private RelativeLayout layout,cancel_Layout;
	private Resources resources;
	private String packageName;
	private ImageView image_back;
	private RelativeLayout.LayoutParams rl;
	private String path;
	private String[] image_path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = ImageShowActivity.this.getWindow(); 
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The adapter and the search loop below both dereference this array, so the launching
		// Intent must supply it.
		image_path = getIntent().getStringArrayExtra("image_path");
		// Despite its key, this extra holds a file path, not an index; it is matched against
		// image_path by string equality.
		path = getIntent().getStringExtra("position");
		Log.i("Moe","path = " + path);
		
		resources = getResources();
		packageName = getPackageName();
		viewPager = new HackyViewPager(this);
		
		image_back = new ImageView(this);
        float scale = getResources().getDisplayMetrics().density;  
        // Converts dp to pixels with rounding. Example: at density 2.0, 25*2+0.5 = 50.5, which
        // truncates to 50 px.
        int dp = (int) (25*scale + 0.5f);  
        rl = new RelativeLayout.LayoutParams(dp,dp);
		// These margins are raw pixels, not scaled by density.
		rl.setMargins(20, 30, 0, 0);
		image_back.setLayoutParams(rl);
		// The icon is looked up by name at run time in this package's mipmap resources; a missing
		// name gives id 0.
		image_back.setImageResource(resources.getIdentifier("x", "mipmap", packageName));
		
		cancel_Layout = new RelativeLayout(this);
		// The 50dp wrapper holds the 25dp icon and carries the click listener, so the tap area is
		// larger than the icon.
		int dp1 =  (int) (50*scale + 0.5f);  
        rl = new RelativeLayout.LayoutParams(dp1,dp1);
        rl.setMargins(0, 0, 0, 0);
		cancel_Layout.setLayoutParams(rl);
		cancel_Layout.addView(image_back);
		
		layout = new RelativeLayout(this);
		rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(rl);
		layout.setBackgroundColor(Color.BLACK);
		
		// The pager is added first so that cancel_Layout draws on top of the images.
		layout.addView(viewPager); 
		layout.addView(cancel_Layout);
		
		setContentView(layout);
		
		cancel_Layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		viewPager.setAdapter(new SamplePagerAdapter());
		
		// Linear search, where the first match wins. With a null path or no match, the pager stays
		// on item 0.
		if(path!=null){
			for(int i=0;i<image_path.length;i++){
				if(image_path[i].equals(path)){
					viewPager.setCurrentItem(i);
					return;
				}
			}
		}
			
	}
	
	/**
	 * Makes one PhotoView per page from its file, adds it to the container and returns it as the
	 * page key. isViewFromObject can therefore compare by identity, and destroyItem removes that
	 * same view.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return image_path.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setImageURI(Uri.fromFile(new File(image_path[position])));
			
			container.addView(photoView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
