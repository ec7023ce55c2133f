/*
 * Caches a row's child views in a SparseArray stored as that row's tag, so findViewById runs once
 * per id for each row view. The cast means the row's tag must hold nothing else.
 */
package com.uservoice.uservoicesdk.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) convertView
				.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);

		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}

		return (T) childView;
	}
}
