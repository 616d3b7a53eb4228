/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.titanium.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** The layout of a Titanium view: its children in a row, in a column, or stacked by default. */
public class TiCompositeLayout extends LinearLayout {
	public enum LayoutArrangement {
		DEFAULT, VERTICAL, HORIZONTAL
	}

	private final LayoutArrangement arrangement;

	public TiCompositeLayout(Context context, LayoutArrangement arrangement) {
		super(context);
		this.arrangement = arrangement;
		// DEFAULT lays children in a column here, where Titanium overlaps them.
		setOrientation(arrangement == LayoutArrangement.HORIZONTAL ? HORIZONTAL : VERTICAL);
	}

	public LayoutArrangement getArrangement() {
		return arrangement;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public boolean autoFillsWidth;
		public boolean autoFillsHeight;

		public LayoutParams() {
			super(WRAP_CONTENT, WRAP_CONTENT);
		}
	}
}
