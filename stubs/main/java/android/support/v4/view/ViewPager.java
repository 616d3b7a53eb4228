/* Stand-in for the Android support library v4 (not served): only the members this project calls. */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Shows one page of its PagerAdapter at a time, filling the pager. setCurrentItem turns to a page
 * at once; a horizontal swipe turns to the next or the previous page, moving the page with the
 * finger while it drags.
 */
public class ViewPager extends ViewGroup {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private final int touchSlop;
	private PagerAdapter adapter;
	private OnPageChangeListener listener;
	private int curItem;
	private Object curObject;
	private int activePointerId = -1;
	private float downX, downY, dragX;
	private boolean dragging;

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		if (this.adapter != null && curObject != null) {
			this.adapter.destroyItem(this, curItem, curObject);
		}
		this.adapter = adapter;
		curItem = 0;
		// Only the current page is ever instantiated, unlike the support ViewPager, which also
		// keeps its neighbours.
		curObject = adapter != null && adapter.getCount() > 0 ? adapter.instantiateItem(this, 0) : null;
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public int getCurrentItem() {
		return curItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, false);
	}

	/** With smoothScroll the listener also hears the page settle. */
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		if (item == curItem) {
			return;
		}
		// Unlike the support ViewPager, nothing animates: the page changes at once and the
		// listener just hears SETTLING, then IDLE.
		if (smoothScroll) {
			setScrollState(SCROLL_STATE_SETTLING);
		}
		adapter.destroyItem(this, curItem, curObject);
		curItem = item;
		curObject = adapter.instantiateItem(this, item);
		if (listener != null) {
			listener.onPageSelected(item);
			listener.onPageScrolled(item, 0, 0);
		}
		if (smoothScroll) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	private void setScrollState(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	private View currentPage() {
		for (int i = 0; i < getChildCount(); i++) {
			if (adapter.isViewFromObject(getChildAt(i), curObject)) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			// Each child fills the pager at one place, ignoring padding; the support ViewPager
			// lays pages side by side.
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	/** Takes the touches from the page once they make a horizontal drag. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// A pointer this pager did not see lift (its page took the pinch) has no index here.
			int index = ev.findPointerIndex(activePointerId);
			dragX = ev.getX(index) - downX;
			if (Math.abs(dragX) > touchSlop && Math.abs(dragX) > Math.abs(ev.getY(index) - downY)) {
				startDrag();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			pointerUp(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			activePointerId = -1;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			int index = ev.findPointerIndex(activePointerId);
			if (index < 0) {
				break;
			}
			dragX = ev.getX(index) - downX;
			if (!dragging && Math.abs(dragX) > touchSlop) {
				startDrag();
			}
			if (dragging) {
				drag();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			pointerUp(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				View page = currentPage();
				if (page != null) {
					page.setTranslationX(0);
				}
				dragging = false;
				// Any release past the touch slop turns one page, unlike the support ViewPager,
				// which weighs fling speed and distance.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dragX) > touchSlop) {
					setCurrentItem(dragX < 0 ? curItem + 1 : curItem - 1);
				}
				setScrollState(SCROLL_STATE_IDLE);
			}
			activePointerId = -1;
			break;
		}
		return true;
	}

	private void down(MotionEvent ev) {
		activePointerId = ev.getPointerId(0);
		downX = ev.getX();
		downY = ev.getY();
		dragX = 0;
		dragging = false;
	}

	private void pointerUp(MotionEvent ev) {
		int index = ev.getActionIndex();
		if (ev.getPointerId(index) == activePointerId) {
			int other = index == 0 ? 1 : 0;
			downX += ev.getX(other) - ev.getX(index);
			downY += ev.getY(other) - ev.getY(index);
			activePointerId = ev.getPointerId(other);
		}
	}

	private void startDrag() {
		dragging = true;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		setScrollState(SCROLL_STATE_DRAGGING);
	}

	private void drag() {
		View page = currentPage();
		if (page != null) {
			// Only the current page moves; no neighbouring page slides in beside it as in the
			// support ViewPager.
			page.setTranslationX(dragX);
		}
		if (listener != null && getWidth() > 0) {
			// Position is the left one of the two pages in view, offset how far the next one shows.
			float offset = -dragX / getWidth();
			int position = offset < 0 ? curItem - 1 : curItem;
			offset = offset < 0 ? offset + 1 : offset;
			listener.onPageScrolled(position, offset, (int) (offset * getWidth()));
		}
	}
}
