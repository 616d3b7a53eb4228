/*
 * Feeds a grid of video thumbnails from a list of Bean paths, with the same normal and delete
 * modes as the picture grid but a different row lifecycle. Rows are cached per position in hashMap
 * and reused only for that position, so each position keeps its own view and listeners. In normal
 * mode a tap on the image or the play control sends the video's path to the static
 * CallbackSelectVideoNum. In delete mode the same taps toggle per-position flags in conIsCheck,
 * and a long press on the play control switches modes and notifies OnAdapterEventListener.
 */
package com.wellavia.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoAdapter extends BaseAdapter
{
	 private List<Bean> mList;
	 private Context context;
	 private String packageName;
	 private Resources resource;
	 /**
	  * Maps each position to its inflated row; getView reuses these instead of the offered
	  * convertView, so each position is inflated at most once.
	  */
	 private HashMap<Integer, View> hashMap;
	 private  boolean isShow=false;
	 /**
	  * Set from isShow on every bind; both tap handlers test it.
	  */
	 private boolean isDelState = false;
	 /**
	  * Built on the GridView passed to the constructor; it loads each row's thumbnail from the
	  * video path.
	  */
	 private  MyVideoThumbLoader mVideoThumbLoader;
	 private LayoutInflater mInflater;

     /**
      * Maps each position to its checked flag, seeded false for every position by initDate.
      */
     private Map<Integer, Boolean> conIsCheck;

	 /**
	  * Static, so one callback is shared by every adapter instance and each setListener call
	  * replaces it.
	  */
	 private static CallbackSelectVideoNum callbackSelectNum;
	 private OnAdapterEventListener adapterEventListener;


	 public static interface CallbackSelectVideoNum{
         public void getCallbackSelectVideoNum(Map<Integer, Boolean> checMap);
		 public void getCallbackSelectVideoURL(String videoURL);
     }

     public static void setListener(CallbackSelectVideoNum calbackListener){
         callbackSelectNum = calbackListener;
     }

     /**
      * The GridView is used only to build the thumbnail loader.
      */
     public VideoAdapter(Context context, List<Bean> list,boolean isShow,GridView gridView)
    {
        this.context = context;
        this.mList = list;
        this.isShow=isShow;
        this.packageName = this.context.getPackageName();
        this.resource = this.context.getResources();
        this.hashMap = new HashMap<Integer, View>();
    	this.mVideoThumbLoader = new MyVideoThumbLoader(gridView);
        conIsCheck= new HashMap<Integer,Boolean>();
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initDate();
    }

	 /**
	  * Clears the map and seeds a false flag for each position from 0 to size minus 1, so getView
	  * can unbox the lookup without a missing key.
	  */
	 public void initDate(){
         conIsCheck.clear();
         for(int i = 0; i < mList.size(); i++) {
             conIsCheck.put(i, false);
         }
     }

	 public int getCount()
     {
		// Returns 0 for a null or empty list.
		return mList != null && mList.size() > 0 ? mList.size() : 0;
     }

     public Object getItem(int arg0)
	 {
		return mList.get(arg0);
	 }

     public long getItemId(int arg0)
	 {
		return arg0;
	 }

	 @SuppressLint("InflateParams") @Override
     public View getView(final int position, View convertView, ViewGroup parent)
     {
        View view = null;
        ViewHolder holder = null;
        
        Bean bean = mList.get(position);
        final int index=position;
        // A cached row is used only when one exists for this exact position; the convertView
        // offered by the list is ignored.
        if (hashMap.containsKey(position) && hashMap.get(position) != null)
        {
			view = hashMap.get(position);
			holder = (ViewHolder)view.getTag();
		}
		else 
		{
            // The layout and ids are resolved by name against the application's package at
            // runtime, so they must exist there under these names.
            view = mInflater.inflate(resource.getIdentifier("item", "layout", packageName), null);

			 hashMap.put(position, view);

			holder = new ViewHolder();
            holder.item_Relatlayout = (RelativeLayout)view.findViewById(
                    resource.getIdentifier("item_Relatlayout", "id", packageName));
            holder.imageView = (ImageView)view.findViewById(
                    resource.getIdentifier("imageView", "id",packageName));
            holder.playBtn = (TextView)view.findViewById(
                    resource.getIdentifier("play_tub", "id",packageName));
            holder.del_box = (CheckBox)view.findViewById(
                    resource.getIdentifier("del_ckBox", "id",packageName));

			//计算宽度并适配
			int mScreenWith = Util.getScreanWith(context);
			int mMargin = Util.dp2px(context, 0.1f);
			int mItemImageViewWidth = mScreenWith;
			LayoutParams params = (LayoutParams) holder.imageView.getLayoutParams();
			// Each thumbnail is a third of the screen wide and half as tall, so three 2:1 cells
			// fit across; at 1080 pixels wide that is 360 by 180.
			params.width = mItemImageViewWidth / 3;
			params.height = (int) (mItemImageViewWidth / 3* 0.5);

			holder.imageView.setLayoutParams(params);

			view.setTag(holder);
		}
		// The image view is tagged with the video path before the thumbnail load for that path
		// starts.
		holder.imageView.setTag(bean.getLocationPath());
		mVideoThumbLoader.showThumbByAsynctack(context,bean.getLocationPath());
		
		// Delete mode hides the play control and shows the checkbox; the listener is bound to this
		// position and sends the full map to the static callback on each change.
		if(isShow)
		 {
			holder.playBtn.setVisibility(View.GONE);
			holder.del_box.setVisibility(View.VISIBLE);
			isDelState = true;

			 holder.del_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				 @Override
				 public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

					 if(arg1){
						 conIsCheck.put(index, true);
					 }
				     else{

						 conIsCheck.put(index, false);
					 }

					 callbackSelectNum.getCallbackSelectVideoNum(conIsCheck);
				 }
			 });
		}
		else //正常状态
		{
			// Normal mode restores the play control and hides the checkbox. The checkbox listener
			// stays in place, and it is tied to this same position because rows are cached per
			// position.
			holder.playBtn.setVisibility(View.VISIBLE);
			holder.del_box.setVisibility(View.GONE);
			isDelState = false;

		}
		
		
		 // The checkbox is reset from the stored flag on every bind.
		 if (conIsCheck.get(index)){
			holder.del_box.setChecked(true);
		  }
		 else{
			holder.del_box.setChecked(false);
		 }

		final  ViewHolder finalHolder = holder;
		holder.imageView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// In delete mode a tap toggles both the checkbox and the flag; in normal mode it
				// hands the video path to the callback.
				if(isDelState)
				{
					if(finalHolder.del_box.isChecked())
					{
						finalHolder.del_box.setChecked(false);
						conIsCheck.put(position, false);
					}
					else
					{
						finalHolder.del_box.setChecked(true);
						conIsCheck.put(position, true);
					}
				}
				else
				{
					callbackSelectNum.getCallbackSelectVideoURL(bean.getLocationPath());

				}
			}
		});

		// The play control mirrors the image tap, with the two branches in the opposite order.
		holder.playBtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				if(!isDelState)
				{
					callbackSelectNum.getCallbackSelectVideoURL(bean.getLocationPath());

				}
			     else
				{
					if(finalHolder.del_box.isChecked())
					{
						finalHolder.del_box.setChecked(false);
						conIsCheck.put(position, false);
					}
					else
					{
						finalHolder.del_box.setChecked(true);
						conIsCheck.put(position, true);
					}
				}
			}
		});


		
		// A long press on the play control, not the image, enters delete mode with this item
		// checked; VIDEO_BEAN is the code passed along.
		holder.playBtn.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) 
			{
				setShow(true);
				finalHolder.del_box.setVisibility(View.VISIBLE);
				finalHolder.del_box.setChecked(true);
				conIsCheck.put(position, true);
				adapterEventListener.onItemLongClickListener(null, position,Bean.VIDEO_BEAN);
				// Returning true consumes the long press so the play control's tap handler does
				// not also run.
				return true;
			}
		});

        return view;
     }
	 
	 /**
	  * The new mode takes effect only on the rebind that notifyDataSetChanged triggers.
	  */
	 public void setShow(boolean isShow) 
	 {
		 this.isShow = isShow;
		 this.notifyDataSetChanged();
	 }

	 /**
	  * Swaps the list and reseeds a false flag for each new position before the rebind.
	  */
	 public void update(List<Bean> list)
	 {
		 mList =list;
		 initDate();
		 this.notifyDataSetChanged();
	 }
	 
	 class ViewHolder
     {
		 RelativeLayout item_Relatlayout;
		 ImageView imageView = null;
		 TextView playBtn = null;
		 CheckBox del_box = null;
		 
      }

	/**
	 * Returns the live map rather than a copy, so callers see later changes.
	 */
	public Map<Integer, Boolean> getConIsCheck(){
		return conIsCheck;
	}


     public void setConIsCheck(){
         // Clears every selection by reseeding all positions to false, without redrawing the grid.
         initDate();
     }

     public void addOnAdapterEventListener(OnAdapterEventListener adapterEventListener){
		this.adapterEventListener = adapterEventListener;
	 }

	public void showLog(String str){
		// Writes to logcat under the tag ABC with a leading dash.
		Log.i("ABC","-"+str);
	}
	
}
