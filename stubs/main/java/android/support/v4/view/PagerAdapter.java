/* Stand-in for the Android support library v4 (not served): only the members this project calls. */
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/** Hands a ViewPager its pages: instantiateItem adds page position to the container, destroyItem removes it. */
public abstract class PagerAdapter {
	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);
}
