/*
 * Callback for item click and long-click events, each carrying the view, its position and an id.
 */
package com.wellavia.media;

import android.view.View;

/**
 * Listener for adapter event.
 */
public interface OnAdapterEventListener {
	void onItemClickListener(View view,int position, int id);
	void onItemLongClickListener(View view,final int position, final int id);
}
