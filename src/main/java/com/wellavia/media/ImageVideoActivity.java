/*
 * Shows a full-screen, two-page browser of the device's images and videos, built in code and
 * styled from a Param passed in the launching intent. onCreate decodes the style bitmaps, measures
 * the screen, registers a broadcast receiver and then builds the views, so both pages exist before
 * any listener can fire. Each page is its own copy of the same "show_main" layout: a grid plus a
 * hidden bottom bar that appears in edit mode, which the Edit/cancel label, a long press or a page
 * change switches on or off. Delete taps only ask the static callbackSelectVideo to show a dialog;
 * files are removed only when a "delDatasBrocast" broadcast arrives with value 0 for videos or 1
 * for images. The adapters report selection changes back here, where the "checked/total" counters
 * are rebuilt.
 */
package com.wellavia.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.appcelerator.titanium.io.TiBaseFile;
import org.appcelerator.titanium.io.TiFileFactory;
import org.appcelerator.titanium.util.TiUIHelper;

/**
 * Receives item events from both adapters through addOnAdapterEventListener and selection-count
 * callbacks through the adapters' static setListener.
 */
public class ImageVideoActivity extends Activity implements OnAdapterEventListener,PictureAdapter.CallbackSelectImgNum,VideoAdapter.CallbackSelectVideoNum {
	private static final String LCAT = "ImageVideoActivity";

	private LinearLayout rootLinearLayout;//--根节点
	private RelativeLayout actionBar;//--工具栏
	private LinearLayout buttonBarLinearLayout,buttonBarBGLinearLayout;//--按钮滑动条容器
	private LinearLayout backLinearLayout;//--返回按钮布局
	private LinearLayout cancelLinearLayout;//--操作框取消布局
	private LinearLayout imagePager,videoPager;//--滑动页容器
	private ViewPager faceViewPager;//--滑动页

	private TextView buttonImage,buttonVideo,backBtn,cancel;//--选项卡按钮，返回按钮,选择取消按钮
	/**
	 * Fixed ids assigned to the two tab TextViews so the shared MediaSwitchListener can tell them
	 * apart; they are compile-time constants because they are used as switch case labels.
	 */
	private static final int buttonImageId  = 17895697;//图片选项卡id
	private static final int buttonVideoId  = 17895698;//视频选项卡id
	private MediaPageAdapter viewPagerAdapter;//页面适配器
	/**
	 * Page order follows insertion: index 0 is imagePager and index 1 is videoPager, which are the
	 * indexes onPageSelected and MediaSwitchListener rely on.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();//--视图列表集合

	/**
	 * Static, so it is shared by every instance and must be set through setListener before a
	 * delete tap finds a checked item or a video URL is forwarded.
	 */
	private static CallbackSelectVideoURL callbackSelectVideo;
	/**
	 * Scratch counter shared by both selection-count callbacks; each callback resets it to 0
	 * before counting.
	 */
	private int  NumSelect = 0;
	private Param param;

	private String packageName;
	private Resources resources;

	AlertDialog.Builder mAlertDialog;

	//delete
    private ViewGroup mImageGroup;
    private ViewGroup mVideoGroup;
    private ImageView imgDel,videoDel;
    private  CheckBox imgAllSelect,videoAllSelect;
    private TextView picture_count,picture_selected,video_count,video_selected;
    private GridView mypictureGridView,myVideoGridView;

	private PictureAdapter pictureAdapter;
	private VideoAdapter videoAdapter;
	
	 /**
	  * Index i in each list corresponds to key i in the matching adapter's check map, so any
	  * change to a list is followed by a rescan and an adapter update.
	  */
	 private  List<Bean> imageList,videoList;
	 
	 	//Resources
		private Bitmap deleImgBp,bgCheckImgBp,proCheckImgBp,backimgBp;
		/**
		 * Left null when decoding in initSelfParam fails; the back button and delete icons are
		 * only set when their bitmap is non-null.
		 */
		private StateListDrawable checkDrawable;
		
		/**
		 * Registered in onCreate by initBroadcast and unregistered in onDestroy, so its lifetime
		 * matches the activity.
		 */
		private delDatasBrocast brocast;
		
		private static Context context;

		/**
		 * Order matters: initSelfParam fills param and the bitmaps and getPhoneSize fills width
		 * and height, and initRootView reads all of them.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);		
			// The no-title feature has to be requested before setContentView, so it comes first.
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;   
		    Window myWindow = this.getWindow(); 
		    myWindow.setFlags(flag, flag); 
			
			packageName = this.getPackageName();
		    resources = this.getResources();
		    
		    // Initializing ImageLoader
        	ImageLoader.getInstance().init(Util.getImageConfiguration(this));
			initSelfParam();
			getPhoneSize();  
			initBroadcast();

			setContentView(initRootView());
			
			// Registers this activity on the adapters' static listener slots so checkbox changes
			// come back as getCallbackSelectImgNum / getCallbackSelectVideoNum.
			PictureAdapter.setListener(this);
			VideoAdapter.setListener(this);
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Pairs with initBroadcast; without it the receiver would outlive the activity.
			unregisterReceiver(brocast);
			
		}
			 
		 /**
		 * 得到参数
		 */	
		 private void initSelfParam(){
			// The launching intent has to carry a Param under the "PARAM" extra; every later
			// styling call reads from it.
			param = (Param)this.getIntent().getExtras().get("PARAM"); 
			try {		
				  //Create resource
				  TiBaseFile proCheckImgFile = TiFileFactory.createTitaniumFile(param.getCheckImg()[0], false);
				  // Index 0 of the check-image array is used for the checked state and index 1 for
				  // the unchecked state (see the StateListDrawable below).
				  TiBaseFile bgCheckImgFile = TiFileFactory.createTitaniumFile(param.getCheckImg()[1], false);
				  TiBaseFile  deleteImgFile = TiFileFactory.createTitaniumFile(param.getDeleteImg(), false);
				  TiBaseFile  backimgFile = TiFileFactory.createTitaniumFile(param.getBackimg(), false);
				  
				  	// Each stream is closed by try-with-resources. The order is back, delete,
				  	// checked, unchecked; if one throws, the outer catch skips the rest and those
				  	// bitmaps stay null.
				  	try (InputStream in = backimgFile.getInputStream()) { backimgBp = TiUIHelper.createBitmap(in); }
				  	try (InputStream in = deleteImgFile.getInputStream()) { deleImgBp = TiUIHelper.createBitmap(in); }
				    try (InputStream in = proCheckImgFile.getInputStream()) { proCheckImgBp = TiUIHelper.createBitmap(in); }
				    try (InputStream in = bgCheckImgFile.getInputStream()) { bgCheckImgBp = TiUIHelper.createBitmap(in); }
				  				  
				} catch (Exception e) {
					Log.e("TiMediaModule" , " EXCEPTION - IO");
				}
			// Gives PictureAdapter one drawable whose image follows each checkbox's checked state,
			// so the grid needs no per-item switching.
			checkDrawable = new StateListDrawable();
			checkDrawable.addState(new int[] { android.R.attr.state_checked }, new BitmapDrawable(proCheckImgBp));
			checkDrawable.addState(new int[] { -android.R.attr.state_checked}, new BitmapDrawable(bgCheckImgBp));	
		}
		 
		/**
		 * Builds a vertical root holding a 47dp action bar and the ViewPager, fills both pages,
		 * and then attaches the Edit/cancel and back listeners.
		 */
		private  View initRootView(){
			
			//init root
			rootLinearLayout = ViewUtil.generateLinearLayout(this); 
			
			//设置页面背景色
			rootLinearLayout.setBackgroundColor(Color.rgb(param.getBgColor()[0],param.getBgColor()[1],param.getBgColor()[2]));	
			
			//init tabbar
			actionBar = ViewUtil.generateRelativeLayout(this,LayoutParams.FILL_PARENT,
					Util.dp2px(this, 47.0F),new int[] { 0, 0, 1, 0 });
			
			// Each colour in Param is read as a three-element array of red, green and blue.
			actionBar.setBackgroundColor(Color.rgb(param.getbgTabColor()[0],param.getbgTabColor()[1],param.getbgTabColor()[2]));
						
			buttonBarLinearLayout = ViewUtil.generateLinearLayout(this,LayoutParams.FILL_PARENT, 
					Util.dp2px(this,47.0F),LinearLayout.HORIZONTAL);
			buttonBarLinearLayout.setGravity(Gravity.CENTER);					
			
			// Tab strip sized from the screen: on a 1080x1920 display it is 442x115 px, and each
			// tab below is 216x105 px (20% x 5.5%). The strip gets proTabColor, so any gap around
			// the tabs shows that colour.
			buttonBarBGLinearLayout = ViewUtil.generateLinearLayout(this,(int)(width*0.41),(int)(height*0.06),LinearLayout.HORIZONTAL);		
			buttonBarBGLinearLayout.setGravity(Gravity.CENTER);	
			
			//init backbtn
			backLinearLayout = ViewUtil.generateLinearLayout(this,LayoutParams.FILL_PARENT, 
					Util.dp2px(this,47.0F),LinearLayout.HORIZONTAL);
			backLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
					
			// Back button is 8% of screen width by 3.5% of height; it gets a background image only
			// if backimgBp was decoded.
			backBtn = ViewUtil.generateTextView(this,(int)(width*0.08),(int)(height*0.035),new int[] { 1, 10, 1, 1 });
			if(backimgBp != null)
				backBtn.setBackgroundDrawable(new BitmapDrawable(backimgBp));
					
			cancelLinearLayout = ViewUtil.generateLinearLayout(this,LayoutParams.FILL_PARENT,
					Util.dp2px(this,47.0F),LinearLayout.HORIZONTAL);
			cancelLinearLayout.setGravity(Gravity.RIGHT);	
					
			cancel = ViewUtil.generateTextView(this,LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT,new int[] { 1, 1, 1, 20 });
			// The label is looked up by resource name; the cancel click handler later compares the
			// current text against the "cancel" string to know which mode it is in.
			cancel.setText(resources.getString(resources.getIdentifier("Edit", "string", packageName)));
			cancel.setGravity(Gravity.CENTER_VERTICAL);
			cancel.setTextColor(Color.rgb(param.getfontColor()[0],param.getfontColor()[1],param.getfontColor()[2]));
					
			//init pageview
			imagePager = ViewUtil.generateLinearLayout(this,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, LinearLayout.VERTICAL);
			videoPager = ViewUtil.generateLinearLayout(this,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, LinearLayout.VERTICAL);	
			faceViewPager = ViewUtil.generateViewPage(this,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			
			//set navigationbar
			 buttonImage = ViewUtil.generateTextView(this,(int)(width*0.2),(int)(0.055*height));
			 buttonVideo = ViewUtil.generateTextView(this,(int)(width*0.2),(int)(0.055*height));
			 
			buttonImage .setText(param.getTabText()[0]);
			buttonImage.setTextSize(param.getTabFontSize());
			// Starting look matches page 0 being selected: the image tab uses proTabColor with
			// light grey text, and the video tab uses bgTabColor with the configured tab font
			// colour.
			buttonImage.setTextColor(Color.LTGRAY);
			buttonImage.setGravity(Gravity.CENTER);
			
			buttonVideo.setText(param.getTabText()[1]);
			buttonVideo.setTextSize(param.getTabFontSize());
			buttonVideo.setTextColor(Color.rgb(param.getTabFontColor()[0],param.getTabFontColor()[1],param.getTabFontColor()[2]));
			buttonVideo.setGravity(Gravity.CENTER);
			
			// These ids are what MediaSwitchListener switches on.
			buttonVideo.setId(buttonVideoId);
			buttonImage.setId(buttonImageId);			
			buttonImage.setBackgroundColor(Color.rgb(param.getproTabColor()[0], param.getproTabColor()[1], param.getproTabColor()[2]));
			buttonVideo.setBackgroundColor(Color.rgb(param.getbgTabColor()[0], param.getbgTabColor()[1], param.getbgTabColor()[2]));
			
			buttonImage.setOnClickListener(MediaSwitchListener);
			buttonVideo.setOnClickListener(MediaSwitchListener);
				
			//Add view layout
			View videoView = LayoutInflater.from(this).inflate(resources.getIdentifier("show_main", "layout", packageName),null);
			View imageView = LayoutInflater.from(this).inflate(resources.getIdentifier("show_main", "layout", packageName),null);
			videoPager.addView(videoView);
			imagePager.addView(imageView);
					
			//添加视图到视图列表
			viewList.add(imagePager);
			viewList.add(videoPager);
									
			//添加到操作工具栏	
			backLinearLayout.addView(backBtn);	
			cancelLinearLayout.addView(cancel);
			// Insertion indexes keep the image tab on the left and the video tab on the right.
			buttonBarBGLinearLayout.addView(buttonImage,0);
			buttonBarBGLinearLayout.addView(buttonVideo,1);
			buttonBarLinearLayout.addView(buttonBarBGLinearLayout,0);
			buttonBarBGLinearLayout.setBackgroundColor(Color.rgb(param.getproTabColor()[0], param.getproTabColor()[1], param.getproTabColor()[2]));		
							
			// The three children all fill the RelativeLayout and overlap; their gravities (centre,
			// vertical centre, right) keep tabs, back and Edit/cancel apart visually.
			actionBar.addView(buttonBarLinearLayout,0);
			actionBar.addView(backLinearLayout,1);
			actionBar.addView(cancelLinearLayout,2);
			
			//添加到根节点布局
			rootLinearLayout.addView(actionBar,0);
			rootLinearLayout.addView(faceViewPager,1);
					
			//页面滑动器适配器
			viewPagerAdapter = new  MediaPageAdapter(viewList);
			// setCurrentItem(0) runs before the page listener is attached, so start-up does not
			// trigger the edit-mode reset in onPageSelected.
			faceViewPager.setAdapter(viewPagerAdapter); 
			faceViewPager.setCurrentItem(0);     //设置起始页面
			faceViewPager.setOnPageChangeListener(ChangePagerListener);//为页面滑动器添加滑动监听器
			
			//init video view
			initView(videoView);	
			//init picture view
			initPictureView(imageView);	
				
			// Toggles edit mode on both pages. When the label reads "cancel" it hides both bars,
			// turns off check display, unticks both select-all boxes and then calls each adapter's
			// setConIsCheck. Otherwise it shows both bars and check display and sets both counters
			// to zero, e.g. "0/12" for 12 images.
			cancel.setOnClickListener(new OnClickListener()  
			{   
					@Override
					public void onClick(View view)  
					{
					Log.i("Rowan","cancel.getText()..........." + cancel.getText());
					if(cancel.getText().equals(resources.getString(resources.getIdentifier("cancel", "string", packageName)))){
							mImageGroup.setVisibility(View.GONE);
							pictureAdapter.setShow(false);
							mVideoGroup.setVisibility(View.GONE);
							videoAdapter.setShow(false);
							cancel.setText(resources.getString(resources.getIdentifier("Edit", "string", packageName)));
							// setChecked(false) only runs the select-all listeners if the box was
							// ticked; when it does, they write false for every index before the
							// adapters are reset.
							imgAllSelect.setChecked(false);
							videoAllSelect.setChecked(false);
							videoAdapter.setConIsCheck();
							pictureAdapter.setConIsCheck();
							
					   }else{
						   	cancel.setText(resources.getString(resources.getIdentifier("cancel", "string", packageName)));
	
						   	mImageGroup.setVisibility(View.VISIBLE);
						   	mVideoGroup.setVisibility(View.VISIBLE);
						   	videoAdapter.setShow(true);
						   	pictureAdapter.setShow(true);
						   	videoAllSelect.setChecked(false);  
						   	imgAllSelect.setChecked(false);  
						   	 picture_count.setText(String.valueOf(0) + "/"+String.valueOf(imageList.size()));
				   			 video_count.setText(String.valueOf(0) + "/"+String.valueOf(videoList.size()));
					   	}
					}
			});
				
			// Back simply finishes the activity; onDestroy then unregisters the receiver.
			backBtn.setOnClickListener(new OnClickListener()  
			{   
				@Override
				public void onClick(View view)  
				{
					ImageVideoActivity.this.finish();						
				}	
			});
			return rootLinearLayout;		
		}	
		
		/**
		 * Wires the image page: sizes its bottom bar to full width and 8% of screen height, hides
		 * it until edit mode, loads imageList through Util.traverDir and attaches a PictureAdapter
		 * that uses the shared check drawable.
		 */
		public void initPictureView(View view) {
			 
			 mImageGroup = (RelativeLayout) view.findViewById(resources.getIdentifier("mgroup","id", packageName));
		     imgDel = (ImageView) view.findViewById(resources.getIdentifier("del","id", packageName));
		     if(deleImgBp != null)
		    	 imgDel.setImageBitmap(deleImgBp);
		     
		     picture_count = (TextView) view.findViewById(resources.getIdentifier("picture_count","id", packageName));
		     picture_count.setTextColor(Color.rgb(param.getfontColor()[0],param.getfontColor()[1],param.getfontColor()[2]));
		     picture_selected = (TextView) view.findViewById(resources.getIdentifier("picture_selected","id", packageName));
		     imgAllSelect = (CheckBox) view.findViewById(resources.getIdentifier("allselect","id", packageName));
		     
		     LayoutParams groupParams = mImageGroup.getLayoutParams();
		     // For example, a 1920 px tall screen gives a bar 153 px high.
		     groupParams.height = (int) (height * 0.08);
		     groupParams.width = width;
		     mImageGroup.setLayoutParams(groupParams);
		     mImageGroup.setVisibility(View.GONE);
		     
		     mImageGroup.setBackgroundColor(Color.rgb(param.getDownBarColor()[0],param.getDownBarColor()[1],param.getDownBarColor()[2]));
		     imageList = Util.traverDir(this);
		    
		     mypictureGridView = (GridView) view.findViewById(resources.getIdentifier("mygridview","id", packageName));
		     Log.i("Rowan","imageList.size = " + imageList.size());
		     
		     pictureAdapter = new PictureAdapter(this,  imageList, false,checkDrawable);
		     pictureAdapter.addOnAdapterEventListener(this);
		     mypictureGridView.setAdapter(pictureAdapter);
		     
		     	// Looks for the first checked index in list order; if one is found it asks the
		     	// host for a delete dialog tagged "image" and returns at once. Nothing is deleted
		     	// here; that waits for the broadcast. With no checked item it shows the
		     	// no-selection toast.
		     	imgDel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
												
						Log.i("Rowan","pictureAdapter.getConIsCheck().size()  = "+pictureAdapter.getConIsCheck().size());
						for(int i =0 ;i < imageList.size() ; i++){
								if(pictureAdapter.getConIsCheck().get(i)){
									callbackSelectVideo.requestDelDialog("image");
									return;
								}
							
						}
						Toast.makeText(ImageVideoActivity.this,param.getTextNoSelection(),Toast.LENGTH_SHORT).show();
						
					}
				});
		     
		    	// Ticking sets every index to true and shows "N/N"; the count text is written
		    	// inside the loop, so an empty list leaves it unchanged. Unticking sets every
		    	// index to false and leaves the count text as it was. notifyDataSetChanged then
		    	// redraws the checkboxes.
		    	imgAllSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		         	   @Override
		                 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		                      if (isChecked) {	                     
		                        for(int i=0 ;i< imageList.size();i++){	                    	 
		                        	pictureAdapter.getConIsCheck().put(i, true);
		                        	picture_count.setText(String.valueOf(imageList.size()) + "/"+String.valueOf(imageList.size()));
		                        }
		                      } else {
		                    	  for(int i=0 ;i< imageList.size();i++){	                    	 
		                    		  pictureAdapter.getConIsCheck().put(i, false);                                     
		                    	  }
		                      }
		                      pictureAdapter.notifyDataSetChanged();
		                  }
		              });
		}
		
		
		/**
		 * Same wiring as initPictureView for the video page, with these differences: only the bar
		 * height is overridden, the grid is fixed at three columns, and VideoAdapter receives the
		 * GridView instead of a check drawable.
		 */
		public void initView(View view)
	    {				
			 mVideoGroup = (RelativeLayout) view.findViewById(resources.getIdentifier("mgroup","id", packageName));
		     videoDel = (ImageView) view.findViewById(resources.getIdentifier("del","id", packageName));
		     if(deleImgBp != null)
		    	 videoDel.setImageBitmap(deleImgBp);
		     
		     // Because both pages come from the same layout, the video counters are found under
		     // the "picture_" ids.
		     video_count = (TextView) view.findViewById(resources.getIdentifier("picture_count","id", packageName));
		     video_count.setTextColor(Color.rgb(param.getfontColor()[0],param.getfontColor()[1],param.getfontColor()[2]));
		     video_selected = (TextView) view.findViewById(resources.getIdentifier("picture_selected","id", packageName));
		     videoAllSelect = (CheckBox) view.findViewById(resources.getIdentifier("allselect","id", packageName));
		     myVideoGridView = (GridView) view.findViewById(resources.getIdentifier("mygridview","id", packageName));
		     
		     mVideoGroup.setVisibility(View.GONE);
		     LayoutParams groupParams = mVideoGroup.getLayoutParams();
		     groupParams.height = (int) (height * 0.08);
		     mVideoGroup.setLayoutParams(groupParams);
		     mVideoGroup.setBackgroundColor(Color.rgb(param.getDownBarColor()[0],param.getDownBarColor()[1],param.getDownBarColor()[2]));
		     videoList = Util.scanVidoSdCord(this);
		  
		     videoAdapter = new VideoAdapter(this, videoList, false,myVideoGridView);		    
		     videoAdapter.addOnAdapterEventListener(this);
		     myVideoGridView.setAdapter(videoAdapter);
		     myVideoGridView.setNumColumns(3); 
		     
		     // Same rule as the image delete tap: the first checked index sends a "video" dialog
		     // request, and an empty selection shows the toast.
		     videoDel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
												
						for(int i =0 ;i < videoList.size() ; i++){
								if(videoAdapter.getConIsCheck().get(i)){
									Log.i("Rowan","videoDel  " + videoList.size());
									callbackSelectVideo.requestDelDialog("video");
									return;										
								}								 
						 }
							Toast.makeText(ImageVideoActivity.this, param.getTextNoSelection(),Toast.LENGTH_SHORT).show();			
					}
				});
			     
		     // Ticking writes true for every index and shows the literal text "all". Unticking
		     // writes false and shows a space, the video count and the "the_video" string (e.g. "
		     // 5" plus that string). Both texts are set inside the loops, so an empty list leaves
		     // the counter unchanged.
		     videoAllSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		         	   @Override
		                 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		                      if (isChecked) {	   
		                    	  
		                        for(int i=0 ;i< videoList.size();i++){                       	 		                        		
		                        	videoAdapter.getConIsCheck().put(i, true);		                      
		                        	video_count.setText("all");
		                        }
		                      } else {
		                    	  for(int i=0 ;i< videoList.size();i++){	                    	 
		                    		  videoAdapter.getConIsCheck().put(i, false);
		                    		  video_count.setText(" "+videoList.size() + getString(resources.getIdentifier("the_video", "string", packageName)));    
		                    	  }
		                      }
		                      videoAdapter.notifyDataSetChanged();
		                  }
		              });
	    }
		/**
		 * Runs when the receiver gets value 1. Deletes the file at getLocationPath for every
		 * checked index; the result of File.delete is not checked. The list is then rescanned,
		 * because positions shift once files are gone and the old check-map keys no longer match.
		 * Only the image page leaves edit mode here.
		 */
		public void delPictureDate(){
					
					boolean ischanged = false;
					
					for(int i =0 ;i < imageList.size() ; i++){
						boolean ischecked =   pictureAdapter.getConIsCheck().get(i);         					
						if(ischecked){
							
							String path = imageList.get(i).getLocationPath();
							File mfile = new File(path);
							mfile.delete();
							ischanged = true;
						}					
					}
					if(ischanged){
						imageList = Util.traverDir(ImageVideoActivity.this);
						pictureAdapter.update( imageList);
						mImageGroup.setVisibility(View.GONE);
						pictureAdapter.setShow(false);	
						cancel.setText(resources.getString(resources.getIdentifier("Edit", "string", packageName)));
						
					}else{
						Toast.makeText(ImageVideoActivity.this, param.getTextNoSelection(),Toast.LENGTH_SHORT).show();
					}
					
					// The adapter's check state is reset whether or not anything was deleted.
					pictureAdapter.setConIsCheck();
				
		}
		
		/**
		 * Video counterpart of delPictureDate, run for broadcast value 0; it rescans with
		 * Util.scanVidoSdCord and resets only the video page's edit state.
		 */
		public void delDate(){
			
				boolean ischanged = false;
			
			
				for(int i =0 ;i < videoList.size() ; i++){
					boolean ischecked =  videoAdapter.getConIsCheck().get(i);         					
					if(ischecked){
						Log.i("Rowan", "0000000000");
						String path = videoList.get(i).getLocationPath();
						File mfile = new File(path);
						mfile.delete();
						ischanged = true;
					}					
				}
				if(ischanged){
					videoList = Util.scanVidoSdCord(ImageVideoActivity.this);
					videoAdapter.update( videoList);
					mVideoGroup.setVisibility(View.GONE);
					videoAdapter.setShow(false);	
					cancel.setText(resources.getString(resources.getIdentifier("Edit", "string", packageName)));
				}else{
					Toast.makeText(this, param.getTextNoSelection(),Toast.LENGTH_SHORT).show();
				}
				
				videoAdapter.setConIsCheck();
			
		}

		
		@Override
		public void onItemClickListener(View view, int position, int BEANID) {
			
		}

		/**
		 * A long press turns on edit mode only on the page whose BEANID matches, and starts that
		 * page's counter at one, e.g. "1/20" for 20 videos. The other page's bar is left
		 * unchanged, though the shared label switches to "cancel".
		 */
		@Override
		public void onItemLongClickListener(View view, int position, int BEANID) {
			if(BEANID == Bean.VIDEO_BEAN){
				cancel.setText(resources.getString(resources.getIdentifier("cancel", "string", packageName)));
				mVideoGroup.setVisibility(View.VISIBLE);
				videoAdapter.setShow(true);
				 video_count.setText(String.valueOf(1) + "/"+String.valueOf(videoList.size()));
			}
			if(BEANID == Bean.PICTURE_BEAN){	
				cancel.setText(resources.getString(resources.getIdentifier("cancel", "string", packageName)));
				mImageGroup.setVisibility(View.VISIBLE);
				pictureAdapter.setShow(true);
				picture_count.setText(String.valueOf(1) + "/"+String.valueOf(imageList.size()));
			}				
		}
		


		/**
		 * Any page change first leaves edit mode on both pages and clears both check maps, so a
		 * selection never carries across tabs. It then repaints the tabs: the selected tab gets
		 * proTabColor and light grey text, the other gets bgTabColor and white text.
		 */
		ViewPager.OnPageChangeListener ChangePagerListener = new ViewPager.OnPageChangeListener()
		{                
		        @Override
		        public void onPageSelected(int arg0) {				
				videoAdapter.setConIsCheck();
				pictureAdapter.setConIsCheck();
				
				mImageGroup.setVisibility(View.GONE);
				pictureAdapter.setShow(false);
				mVideoGroup.setVisibility(View.GONE);
				videoAdapter.setShow(false);
				cancel.setText(resources.getString(resources.getIdentifier("Edit", "string", packageName)));
				imgAllSelect.setChecked(false);		
				videoAllSelect.setChecked(false);
						
				 // highlight the tab of the selected page
				 switch(arg0) {			
					case 0:		
						buttonImage.setBackgroundColor(Color.rgb(param.getproTabColor()[0], param.getproTabColor()[1], param.getproTabColor()[2]));
						buttonVideo.setBackgroundColor(Color.rgb(param.getbgTabColor()[0], param.getbgTabColor()[1], param.getbgTabColor()[2]));
						buttonImage.setTextColor(Color.LTGRAY);
						buttonVideo.setTextColor(Color.WHITE);	
						break;
							
					case 1:		
						buttonVideo.setBackgroundColor(Color.rgb(param.getproTabColor()[0], param.getproTabColor()[1], param.getproTabColor()[2]));

						buttonImage.setBackgroundColor(Color.rgb(param.getbgTabColor()[0], param.getbgTabColor()[1], param.getbgTabColor()[2]));
						buttonVideo.setTextColor(Color.LTGRAY);
						buttonImage.setTextColor(Color.WHITE);												
					}
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				} 
		 };
		 /**
		  * Colours the tabs at once and then scrolls the pager with animation; the resulting
		  * onPageSelected repaints the tabs again and resets edit mode.
		  */
		 View.OnClickListener MediaSwitchListener = new View.OnClickListener() {		
	         @Override
	         public void onClick(View v) {
	                 switch(v.getId()) {
				    case buttonImageId:					 
			    	buttonImage.setBackgroundColor(Color.rgb(param.getproTabColor()[0], param.getproTabColor()[1], param.getproTabColor()[2]));
					buttonVideo.setBackgroundColor(Color.rgb(param.getbgTabColor()[0], param.getbgTabColor()[1], param.getbgTabColor()[2]));
					faceViewPager.setCurrentItem(0,true);
					break;
				    case buttonVideoId:				 	 
					buttonVideo.setBackgroundColor(Color.rgb(param.getproTabColor()[0], param.getproTabColor()[1], param.getproTabColor()[2]));
					buttonImage.setBackgroundColor(Color.rgb(param.getbgTabColor()[0], param.getbgTabColor()[1], param.getbgTabColor()[2]));
				    faceViewPager.setCurrentItem(1,true);
					break;
	                 }
	         }
	    };
	    
	    /**
	     * Serves a fixed list of pre-built views. instantiateItem adds the list's view and returns
	     * that view as the page key, so isViewFromObject can compare by identity. destroyItem only
	     * detaches the view, and the list keeps it, so a page keeps its state when it is re-added.
	     */
	    class MediaPageAdapter extends PagerAdapter{
	        private  ArrayList<View> viewList;
	        public MediaPageAdapter(ArrayList<View> mviewList){
	                this.viewList = mviewList;
	        }
	         
	        @Override
	        public int getCount() {
	                return viewList.size();
	        }

	        @Override
	        public boolean isViewFromObject(View arg0, Object arg1) {
	                return arg0 == arg1;
	        }
	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	                container.removeView(viewList.get(position));
	        }
	        
	        @Override
	        public Object instantiateItem(ViewGroup container, int position) {
	                container.addView(viewList.get(position));
	                return viewList.get(position);
	        }
	        
	    }
	    
	    /**
	     * Screen size in pixels, read once in onCreate; every size derived from it is fixed when
	     * the views are built and is not recomputed later.
	     */
	    private int width ,height;
	    private void getPhoneSize() {
			WindowManager w = (WindowManager) getSystemService( Context.WINDOW_SERVICE ) ;
			Display d = w.getDefaultDisplay();
			Point size = new Point();
			d.getSize(size);
			width = size.x;
			height = size.y;
	    }
		/**
		 * Only the base handling runs; views keep the sizes computed from width and height at
		 * creation.
		 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
	        if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){

	          }
		}
		
		/**
		 * Implemented by the host: it receives a chosen video's URL and delete-dialog requests
		 * tagged "image" or "video". It is expected to answer a delete request by sending the
		 * "delDatasBrocast" broadcast.
		 */
		public interface CallbackSelectVideoURL{
	    	 public void getCallbackSelectVideoURL(String URL);
	    	 public void requestDelDialog(String str);
	    }
		
		 /**
		  * Counts true values for keys 0 to conIsCheck.size()-1, reading them from
		  * pictureAdapter's own map rather than the argument, and shows "count/total", e.g. 3
		  * checked of 10 gives "3/10".
		  */
		 @Override
		public void getCallbackSelectImgNum(Map<Integer, Boolean> conIsCheck) {	
			 NumSelect  = 0;
			 for(int i =0 ;i < conIsCheck.size() ;i++ ){
				 	boolean ischecked =  pictureAdapter.getConIsCheck().get(i);
					if(ischecked){				
						NumSelect ++;
					}			
			 }
			picture_count.setText(NumSelect+"/"+String.valueOf(imageList.size()));	
		}
		 
		@Override
		public void getCallbackSelectVideoNum(Map<Integer, Boolean> conIsCheck) {	
			 NumSelect  = 0;
			 for(int i =0 ;i < conIsCheck.size() ;i++ ){
				 	boolean ischecked =  videoAdapter.getConIsCheck().get(i);
				 
					if(ischecked){				
						NumSelect ++;
					}			
			 }
			 video_count.setText(NumSelect+"/"+String.valueOf(videoList.size()));
		}
		@Override
		public void getCallbackSelectVideoURL(String URL) {	
			callbackSelectVideo.getCallbackSelectVideoURL(URL);
		}
		
		/**
		 * Stores the host callback in a static field, so one registration serves every later
		 * instance of this activity.
		 */
		public static void setListener(CallbackSelectVideoURL callback) {
		     callbackSelectVideo = callback;
		}
		
		/**
		 * Listens for the action "delDatasBrocast". From API 33 on, the receiver is registered as
		 * not exported; on older versions senders need the package-scoped permission named here.
		 */
		private void   initBroadcast(){
			brocast = new delDatasBrocast();
			IntentFilter filter=new IntentFilter();
			filter.addAction("delDatasBrocast");	
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(brocast, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(brocast, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			}
		}
		
		/**
		 * Dynamically registered without a handler, so onReceive runs on the main thread and may
		 * update views. An "value" extra of 0 deletes checked videos and 1 deletes checked images;
		 * a missing extra defaults to -1, and that or any other value does nothing.
		 */
		public  class delDatasBrocast extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				int value = intent.getIntExtra("value",-1);		
				if(value == 0 )
					delDate();
				if(value == 1 )
					delPictureDate();
			}
		}
}
