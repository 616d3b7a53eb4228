/*
 * Builds views in code with LinearLayout.LayoutParams already attached, so each result is meant to
 * be added to a LinearLayout parent. Each factory creates the view and wraps the requested width
 * and height, which may be exact pixels or MATCH_PARENT and WRAP_CONTENT. Some factories also set
 * margins from a four-element array.
 */
package com.wellavia.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 动态生成view的工具类
 */

@SuppressLint("NewApi")
public class ViewUtil {


	/**
	 * 生成充满父布局的垂直LinearLayout
	 * @param context
	 * @return
	 */
	public static LinearLayout generateLinearLayout(Context context){
		// Both dimensions are MATCH_PARENT and the orientation is vertical, so the layout fills
		// its parent and stacks its children top to bottom.
		LinearLayout mLinearLayout =new LinearLayout(context);
		LayoutParams lp = new LayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLinearLayout.setLayoutParams(lp);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		return mLinearLayout;
	}

	public static LinearLayout generateLinearLayout(Context context, int Width, int Height, int kind){
		LinearLayout mLinearLayout =new LinearLayout(context);
		LayoutParams lp = new LayoutParams(new ViewGroup.LayoutParams(
				Width, Height));
		mLinearLayout.setLayoutParams(lp);
		// kind goes straight to setOrientation, so it takes LinearLayout.HORIZONTAL or
		// LinearLayout.VERTICAL.
		mLinearLayout.setOrientation(kind);
		return mLinearLayout;
	}
	
	
	/**
	 * 生成用于LinearLayout的ViewPager
	 * @param context
	 * @param Width
	 * @param Height
	 * @return
	 */
	public static ViewPager generateViewPage(Context context,int Width,int Height){
		// No adapter is attached here; callers set one before the pager shows pages.
		ViewPager mViewPager =new ViewPager(context);
		LayoutParams lp = new LayoutParams(new ViewGroup.LayoutParams(
				Width , Height));
		mViewPager.setLayoutParams(lp);
		return  mViewPager;
	}


	/**
	 * 通过LinearLayout前端布局的TextView
	 * @return
	 */
	public static TextView generateTextView(Context context, int Width, int Height){
		TextView mTextView =new TextView(context);
		// No margins are set, unlike the overload that takes a margin array.
		LayoutParams lp = new LayoutParams(new ViewGroup.LayoutParams(Width, Height));
		mTextView.setLayoutParams(lp); 
		return mTextView;
	}

    // Params: top, left, bottom, right
    public static TextView generateTextView(Context context, int Width, int Height, int[] Params){
        TextView mTextView =new TextView(context);
        LinearLayout.LayoutParams lp = new LayoutParams(new ViewGroup.LayoutParams(Width, Height));
        // Params needs at least four entries, and its order differs from the usual left, top,
        // right, bottom; for example {8, 0, 8, 0} gives vertical margins only.
        lp.topMargin = Params[0];
        lp.leftMargin = Params[1];
        lp.bottomMargin = Params[2];
        lp.rightMargin = Params[3];
        mTextView.setLayoutParams(lp);
        return mTextView;
    }

	// Params: top, left, bottom, right
	public static  RelativeLayout generateRelativeLayout(Context context, int Width, int Height, int[] Params){
		RelativeLayout mRelativeLayout =new RelativeLayout(context);
		// The RelativeLayout is given LinearLayout.LayoutParams, which describe how it sits in its
		// LinearLayout parent, with margins in the same order as the TextView overload.
		LinearLayout.LayoutParams lp = new LayoutParams(new ViewGroup.LayoutParams(Width, Height));
		lp.topMargin = Params[0];
		lp.leftMargin = Params[1];
		lp.bottomMargin = Params[2];
		lp.rightMargin = Params[3];
		mRelativeLayout.setLayoutParams(lp);
		return mRelativeLayout;
	}
}
