/*
 * A compound RelativeLayout inflates a layout resource found by name, wires up a TimeBar with
 * several text labels, a play button and two progress bars, and shows a current time between side
 * labels. setNowTime stores a copy of the given time in mNowCalendar, writes the full date-time to
 * the centre label, hands that copy to the TimeBar and fills the side labels 30 minutes either
 * side. Drag events from the TimeBar refresh all three labels, and picked times are passed on to
 * the OnTimeBarSlide listener. Clicks on the play button and the label go to their own listeners.
 * The Context passed in must be an Activity, because init casts it.
 */
package com.dalvafen.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvafen.eseecloud.FileInfo;
import com.dalvafen.eseecloud.TimeBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class TimeView extends RelativeLayout implements View.OnClickListener, TimeBar.TimePickedCallBack, TimeBar.OnActionMoveCallback{
	
	/**
	 * Kept for resource and inflater lookups in init; it has to be an Activity for the cast there
	 * to succeed.
	 */
	private Context mContext;
	private RelativeLayout mRelativeLayout;
	private TimeBar mTimeBar;
	private TextView mNowTimeTextView;
	private TextView mLabelTextView;
	private TextView timeTextView_1;
	private TextView timeTextView_2;
	private ImageButton playButton;
	private ProgressBar mProgressBar_1;
	private ProgressBar mProgressBar_2;
	private TranslateAnimation mTranslateAnimation_1;
	private TranslateAnimation mTranslateAnimation_2;
	/**
	 * Built with a shared interpolator and holding only the upward translation, it is started on
	 * the play button each time the button is clicked.
	 */
	private AnimationSet mAnimationSet;
	private PlayOnClickListener mPlayOnClickListener;
	private OnTimeBarSlide mOnTimeBarSlide;
	private OnLabelTimeViewClick mOnLabelTimeViewClick;
	//当前时间
	private Calendar mNowCalendar;
	public TimeView(Context context){
		super(context);
		this.mContext = context;
		init();
	}
	
	public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }
	/**
	 * The layout must be inflated and added before any findViewById call, because every child
	 * reference comes from that inflated tree. All resources are looked up by name in the app's
	 * own package.
	 */
	private void init(){
		
		Resources resources = mContext.getResources();
		String packName = mContext.getPackageName();
		Activity activity = (Activity) mContext;
		LayoutInflater inflater = activity.getLayoutInflater(); 
		// Inflating with a null root means the layout's root layout_* attributes are not applied;
		// addView then gives it default parameters.
		mRelativeLayout = (RelativeLayout) inflater.inflate(resources.getIdentifier("timeview","layout",packName), null);
		addView(mRelativeLayout);
		
		mTimeBar = (TimeBar) mRelativeLayout.findViewById(resources.getIdentifier("timebar","id",packName));
		// The same object takes both TimeBar callbacks, so picks reach onTimePickedCallback and
		// drags reach onActionMove.
		mTimeBar.setTimeBarCallback(this);
		mTimeBar.setOnActionMoveCallback(this);
		mLabelTextView = (TextView) mRelativeLayout.findViewById(resources.getIdentifier("labelview","id",packName));
		mLabelTextView.setOnClickListener(this);
		mNowTimeTextView = (TextView) mRelativeLayout.findViewById(resources.getIdentifier("timetext","id",packName));
		timeTextView_1 = (TextView) mRelativeLayout.findViewById(resources.getIdentifier("textView1","id",packName));
		timeTextView_2 = (TextView) mRelativeLayout.findViewById(resources.getIdentifier("textView2","id",packName));
		playButton = (ImageButton) mRelativeLayout.findViewById(resources.getIdentifier("imageButton1","id",packName));
		mProgressBar_1 = (ProgressBar) mRelativeLayout.findViewById(resources.getIdentifier("progressBar1","id",packName));
		mProgressBar_2 = (ProgressBar) mRelativeLayout.findViewById(resources.getIdentifier("progressBar2","id",packName));
		playButton.setOnClickListener(this);
		
		
		// The side labels are set here and then set again on the local Calendar with the same
		// result. For a current time of 12:00:00, the left label becomes 11:30:00 (minus 1,800,000
		// ms) and the right label 12:30:00 (plus 3,600,000 ms from the left value).
		Calendar calendar = Calendar.getInstance();
		setNowTime(calendar);
		calendar.setTimeInMillis(calendar.getTimeInMillis()-1000*30*60);
		setLeftTimeText(calendar);
		
		calendar.setTimeInMillis(calendar.getTimeInMillis()+1000*60*60);
		setRightTimeText(calendar);
		
		// This moves the view up by 20% of its own height. With a 1000 ms duration and a repeat
		// count of 2, it plays three times, about 3 seconds in all.
		mTranslateAnimation_1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, -0.2f);		
		mTranslateAnimation_2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0.2f);
		mTranslateAnimation_1.setDuration(1000);
		mTranslateAnimation_1.setRepeatCount(2);
		mAnimationSet = new AnimationSet(true);
		mAnimationSet.addAnimation(mTranslateAnimation_1);
		
		
	}
	/**
	 * 设置时间描述字符串
	 * @param label
	 */
	public void setLabelText(String label){
		mLabelTextView.setText(label);
	}
	
	/**
	 * 设置当前时间字符串
	 * @param nowTime
	 */
	public void setNowTimeText(String nowTime){
		mNowTimeTextView.setText(nowTime);
	}
	
	/**
	 * 设置当前时间
	 * @param calendar
	 */
	public void setNowTime(Calendar calendar){
		// The side labels are worked out on a copy, so mNowCalendar and the caller's Calendar
		// keep the shown time.
		mNowCalendar = (Calendar) calendar.clone();
		// A 14:05:09 time on 3 March 2024 is shown as 2024-03-03 14:05:09, using the default time
		// zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = df.format(calendar.getTime());
		mNowTimeTextView.setText(time);
		// The TimeBar receives the same Calendar instance that getNowTime returns.
		mTimeBar.setCurrentTime(mNowCalendar);
		calendar = (Calendar) calendar.clone();
		calendar.setTimeInMillis(calendar.getTimeInMillis()-1000*30*60);
		setLeftTimeText(calendar);
		
		calendar.setTimeInMillis(calendar.getTimeInMillis()+1000*60*60);
		setRightTimeText(calendar);
	}
	
	/**
	 * 获取Time 对象
	 * @return
	 */
	public Calendar getNowTime(){
		// The stored instance is returned, not a copy, so changing it does not update the labels.
		return mNowCalendar;
	}
	
	/**
	 * 获取当前时间显示的字符串
	 * @return 
	 */
	public String getNowTimeText(){
		// This can differ from getNowTime if setNowTimeText has written other text.
		return mNowTimeTextView.getText().toString();
	}
	
	/**
	 * 显示进度条
	 */
	public void showProgressBar(){
		mProgressBar_1.setVisibility(View.VISIBLE);
		mProgressBar_2.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏进度条
	 */
	public void hideProgressBar(){
		// INVISIBLE keeps the bars' layout space, so the surrounding views do not shift.
		mProgressBar_1.setVisibility(View.INVISIBLE);
		mProgressBar_2.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 设置背景颜色
	 * @param color
	 */
	@Override
	public void setBackgroundColor(int color){
		// The colour goes to the inflated child, which covers this view.
		mRelativeLayout.setBackgroundColor(color);
	}
	
	/**
	 * 设置时间刻度尺的颜色
	 * @param color
	 */
	public void setTimeBarLineColor(int color){
		mTimeBar.setmScaleColor(color);
	}
	
	/**
	 * 设置时间块下面三角形的颜色
	 * @param color
	 */
	public void setTrigonColor(int color){
		mTimeBar.setTrigonColor(color);
	}
	
	/**
	 * 设置文字点的颜色
	 * @param color
	 */
	public void setNowTimeTextColor(int color){
		// All four text labels get the colour, not only the current-time one.
		mLabelTextView.setTextColor(color);
		mNowTimeTextView.setTextColor(color);
		timeTextView_1.setTextColor(color);
		timeTextView_2.setTextColor(color);
	}
	/**
	 * 设置时间左边时间描述字符串
	 * @param calendar 要显示的时间
	 */
	public void setLeftTimeText(Calendar calendar){
		// HH is 24-hour, so 15:30 shows as 15:30:00, with no date part.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		String time = df.format(calendar.getTime());
		timeTextView_1.setText(time);
	}
	
	/**
	 * 设置时间右边时间描述字符串
	 * @param calendar 要显示的时间
	 */
	public void setRightTimeText(Calendar calendar){
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		String time = df.format(calendar.getTime());
		timeTextView_2.setText(time);
	}
	
	/**
	 * 绑定数据到刻度尺
	 * @param fileInfoList
	 */
	public void addFileInfoList(List<FileInfo> fileInfoList){
		mTimeBar.addFileInfoList(fileInfoList);
	}
	
	public void resetTimeBar(){
		mTimeBar.reset();
	}
	
	/**
	 * 设置timeBar 高度
	 * @param height
	 */
	public void setTimeBarHeight(int height){
		// The new params replace any set in the layout file, so the TimeBar keeps full width, the
		// given pixel height and bottom alignment only.
		RelativeLayout.LayoutParams lParams = new LayoutParams(
				new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, height));
		lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,1);
		mTimeBar.setLayoutParams(lParams);
	}
	
	/**
	 * 设置播放按钮的宽高
	 * @param width
	 * @param height
	 */
	public void setPlayButtonHeightAndWidth(int width, int height){
		//设置控件大小
		RelativeLayout.LayoutParams lParams = new LayoutParams(
				new ViewGroup.LayoutParams(width, height));
		lParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		// Since the params are rebuilt, the rule that keeps the button directly above the TimeBar
		// has to be added again.
		lParams.addRule(RelativeLayout.ABOVE, mTimeBar.getId());
		playButton.setLayoutParams(lParams);
	}
	
	/**
	 * 设置时间块的颜色
	 * @param color
	 */
	public void setFileInFoColor(int color){
		mTimeBar.setFileInfoColor(color);
	}
	
	private int sp2px(Context context, float spValue) {
        final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;      
        // Adding 0.5 before truncation rounds positive values, for example 14sp at scaledDensity
        // 2.0 gives 28.5, which becomes 28.
        return (int) (spValue * scaledDensity + 0.5f);  
      } 

	@Override
	public void onClick(View v) {
		// The two id checks are independent. The play listener runs first, and the animation
		// starts even when no listener is set.
		if(v.getId()==playButton.getId()){
			if(mPlayOnClickListener!=null){
				mPlayOnClickListener.playOnClick(v);
			}
			playButton.startAnimation(mAnimationSet);
		}
		if(v.getId()==mLabelTextView.getId()){
			if(mOnLabelTimeViewClick!=null){
				mOnLabelTimeViewClick.onLabeTimeViewClick(v);
			}
		}
	}
	
	/**
	 * Only one listener is held, so a later call replaces it and null turns the callback off; the
	 * setters below work the same way.
	 */
	public void setPlayOnClickListener(PlayOnClickListener mPlayOnClickListener){
		this.mPlayOnClickListener = mPlayOnClickListener;
	}
	
	public void setOnTimeBarSlide(OnTimeBarSlide mOnTimeBarSlide){
		this.mOnTimeBarSlide = mOnTimeBarSlide;
	}
	
	public void setOnLabelTimeViewClick(OnLabelTimeViewClick mOnLabelTimeViewClick){
		this.mOnLabelTimeViewClick = mOnLabelTimeViewClick;
	}
	
	public interface PlayOnClickListener{
		 void playOnClick(View v);
	}

	public interface OnTimeBarSlide{
		void onTimeBarSlide(long time);
	}
	
	public interface OnLabelTimeViewClick{
		 void onLabeTimeViewClick(View v);
	}
	/**
	 * A picked time is passed on only when an OnTimeBarSlide listener is set; otherwise it is
	 * dropped.
	 */
	@Override
	public void onTimePickedCallback(Long time) {
		if(mOnTimeBarSlide!=null){
			mOnTimeBarSlide.onTimeBarSlide(time);
		}
	}
	/**
	 * The centre time goes through setNowTime, which writes ±30 minute side labels. The bar's own
	 * leftTime and rightTime then overwrite those labels, so they follow the visible range of the
	 * bar.
	 */
	@Override
	public void onActionMove(MotionEvent event, long centerTime,long leftTime, long rightTime) {
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTimeInMillis(centerTime);
		setNowTime(calendar);
		calendar = Calendar.getInstance();
		// leftTime and rightTime are formatted as epoch milliseconds for the side labels, so
		// only their HH:mm:ss part is shown.
		calendar.setTimeInMillis(leftTime);
		setLeftTimeText(calendar);
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(rightTime);
		setRightTimeText(calendar);
	}
}
