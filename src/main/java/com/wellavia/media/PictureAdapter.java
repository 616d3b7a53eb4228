/*
 * Feeds a grid of picture thumbnails from a list of Bean paths and runs each row in one of two
 * modes. In normal mode a tap opens ImageShowActivity with every path. In delete mode, taps and
 * checkbox changes record per-position flags in conIsCheck. The isShow flag selects the mode:
 * setShow flips it and forces a rebind through notifyDataSetChanged, and a long press switches
 * into delete mode. The static CallbackSelectImgNum receives the whole check map after each
 * checkbox change, and update rebuilds conIsCheck and image_path to the size of the new list.
 */
package com.wellavia.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureAdapter extends BaseAdapter{

	/**
	 * Source items; a position in this list is the key used in conIsCheck and the index into
	 * image_path.
	 */
	private List<Bean> mList;
	private Context context;
	/**
	 * isShow is the requested mode; isDelState is set from it on every bind and is what the tap
	 * handler tests.
	 */
	private boolean isShow=false;
	private boolean isDelState = false;
    private LayoutInflater mInflater;
	private ViewHolder viewHolder;
	private Resources resources ;
	private String packageName;
	/**
	 * Sized to the list when the adapter is built or updated, and filled from mList only when a
	 * thumbnail is tapped in normal mode.
	 */
	private String[] image_path = null;
	private StateListDrawable checkDrawable;

	/**
	 * Maps each position to its checked flag; initDate seeds a false entry for every position so
	 * getView can unbox the lookup directly.
	 */
	Map<Integer, Boolean> conIsCheck;

	/**
	 * Static, so one listener is shared by every adapter instance and each setListener call
	 * replaces it.
	 */
	private static CallbackSelectImgNum callbackSelectNum;

	public static interface CallbackSelectImgNum{
		public void getCallbackSelectImgNum(Map<Integer, Boolean> checMap);
	}

	public static void setListener(CallbackSelectImgNum calbackListener){
		callbackSelectNum = calbackListener;
	}

	/**
	 * Resolves the resources and package name once, because getView looks up the layout and view
	 * ids by name through them, and seeds conIsCheck before the first bind.
	 */
	@SuppressLint("UseSparseArrays") public PictureAdapter(Context context, List<Bean> mList, boolean isShow, StateListDrawable checkImgDrawable)
    {
        this.context = context;
        this.mList = mList;
        this.isShow = isShow;
		this.checkDrawable=checkImgDrawable;
		image_path = new String[mList.size()];
		resources = context.getResources();
		packageName = context.getPackageName();
		conIsCheck= new HashMap<Integer,Boolean>();
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initDate();
    }



	@Override
	public int getCount() 
	{
		// Returns 0 for a null or empty list, so the grid then shows no rows.
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}



	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		final int index=position;
		// Only a new row is inflated and sized; a recycled convertView already carries its
		// ViewHolder as its tag.
		if (convertView == null) 
		{

			// The layout and the ids below are resolved by name against the application's package
			// at runtime, so they must exist under exactly these names there.
			convertView = mInflater.inflate(resources.getIdentifier("item", "layout", packageName), null);

			holder = new ViewHolder();
			holder.item_Relatlayout = (RelativeLayout)convertView.findViewById(
					resources.getIdentifier("item_Relatlayout", "id", packageName));
			holder.imageView = (ImageView)convertView.findViewById(
					resources.getIdentifier("imageView", "id",packageName));
			holder.playBtn = (TextView)convertView.findViewById(
					resources.getIdentifier("play_tub", "id",packageName));

			holder.del_box = (CheckBox)convertView.findViewById(
					resources.getIdentifier("del_ckBox", "id",packageName));

			// Pictures never show the play control.
			holder.playBtn.setVisibility(View.GONE);

			// Each thumbnail gets a quarter of the screen width on both sides, so four square
			// cells fit across; on a 1080-pixel-wide screen that is 270 by 270.
			int mScreenWith = Util.getScreanWith(context);
			int mMargin = Util.dp2px(context, 1.0f);
			int mItemImageViewWidth = mScreenWith;
			LayoutParams params = (LayoutParams) holder.imageView.getLayoutParams();
			params.width = mItemImageViewWidth / 4;
			params.height = (mItemImageViewWidth / 4) * 1;
			holder.imageView.setLayoutParams(params);

			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder)convertView.getTag();
			viewHolder = holder;
		}


		Bean bean = mList.get(position);
		ImageLoader.getInstance().displayImage("file:///" +bean.getLocationPath(),
		holder.imageView, Util.getUserLogoImageOption(context));

		
		if(isShow)//显示有删除图标的状态
		{
			holder.del_box.setVisibility(View.VISIBLE);
			isDelState = true;

			// A fresh listener bound to this index replaces any listener left on a recycled
			// checkbox before setChecked runs below, so restoring the state writes to the right
			// position; each change sends the full map to the static callback.
			holder.del_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if(arg1)
					{
						conIsCheck.put(index, true);
					}
					else
					{
						conIsCheck.put(index, false);
					}
					callbackSelectNum.getCallbackSelectImgNum(conIsCheck);
				}
			});
		}
		else//隐藏删除按钮的状态
		{
			holder.del_box.setVisibility(View.GONE);
			// Clearing the listener here keeps the setChecked below from firing a stale listener
			// that belongs to another position.
			holder.del_box.setOnCheckedChangeListener(null);
			isDelState = false;
		}

		
		// The checkbox always shows the stored flag for this position, since a recycled row may
		// still show the previous item's state.
		if (conIsCheck.get(index))
		{
			holder.del_box.setChecked(true);
		}
		else
		{

			holder.del_box.setChecked(false);
		}
		
		final ViewHolder finalHolder = holder;
		holder.imageView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(!isDelState) //显示没有删除图标的状态
				{
					// Paths are gathered from the whole list at tap time; the tapped item is
					// identified to ImageShowActivity by its path under the position key, not by
					// its index.
					for (int i = 0; i < mList.size(); i++) {
						Bean bean = mList.get(i);
						image_path[i] = bean.getLocationPath();
					}
					
					Intent intent = new Intent();
					intent.setClass(context, ImageShowActivity.class);
					intent.putExtra("image_path", image_path);
					intent.putExtra("position", bean.getLocationPath());
					context.startActivity(intent);
				}
				else
				{
					// In delete mode a tap toggles the checkbox. While isShow is on, the checkbox
					// listener also records the change and notifies the callback, and the explicit
					// put keeps the map right either way.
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
		
		// A long press enters delete mode with this item preselected; PICTURE_BEAN is the code passed
		// along with it, and the listener must be registered first.
		holder.imageView.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) 
			{
				setShow(true);
				finalHolder.del_box.setVisibility(View.VISIBLE);
				finalHolder.del_box.setChecked(true);
				conIsCheck.put(position, true);
				adapterEventListener.onItemLongClickListener(null, position,Bean.PICTURE_BEAN);
				// Returning true consumes the long press so the tap handler does not also run.
				return true;
			}
		});
	
		return convertView;
	}

	/**
	 * Resets every position to unchecked and drops keys beyond the current list size.
	 */
	public void initDate(){
		conIsCheck.clear();
		for(int i = 0; i < mList.size(); i++) {
			conIsCheck.put(i, false);
		}
	}
	
	/**
	 * The new mode takes effect only on the rebind that notifyDataSetChanged triggers, where
	 * getView shows or hides every checkbox.
	 */
	public void setShow(boolean isShow) 
	{
		this.isShow = isShow;
		this.notifyDataSetChanged();
	}
	
	/**
	 * image_path and conIsCheck are rebuilt to the new size before the rebind, because getView
	 * reads conIsCheck for every position.
	 */
	public void update(List<Bean> list)
	{
		mList = null;
		mList = list;
		image_path = new String[list.size()];
		initDate();
		this.notifyDataSetChanged();
	}



	public void setDrawable()
	{
	}

	class ViewHolder
	{
		RelativeLayout item_Relatlayout;
		ImageView imageView = null;
		TextView playBtn = null;
		CheckBox del_box = null;
	}

	/**
	 * Returns the live map rather than a copy, so callers see later changes and their own edits
	 * reach the adapter.
	 */
	public Map<Integer, Boolean> getConIsCheck(){
		return conIsCheck;
	}


	/**
	 * Clears every selection by reseeding all positions to false; the grid is not redrawn until
	 * the next notifyDataSetChanged.
	 */
	public  void setConIsCheck(){
		 initDate();
	}

	OnAdapterEventListener adapterEventListener;

	public void addOnAdapterEventListener(OnAdapterEventListener adapterEventListener){
		this.adapterEventListener = adapterEventListener;
	}

	/**
	 * Writes to logcat under the tag ABC with a leading dash.
	 */
	public void showLog(String str){
		Log.i("ABC","-"+str);
	}
	
}
