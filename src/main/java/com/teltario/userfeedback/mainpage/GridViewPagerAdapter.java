/*
 * Splits a flat list of items into ViewPager pages, each a GridView of columns × rows cells
 * wrapped in a FrameLayout that centres it vertically. All pages are built up front, and they are
 * rebuilt from scratch whenever the data list or the column count changes. The last page is padded
 * with EmptyData placeholders that render invisible, so it keeps the full grid shape. Each page
 * container's tag holds its GridViewAdapter, which lets getItemPosition refresh the cells of pages
 * that survive. A click reaches the item through the cell view's tag and calls IData.onClick.
 */
package com.teltario.userfeedback.mainpage;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.teltario.userfeedback.R;
import com.teltario.userfeedback.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GridViewPagerAdapter extends PagerAdapter {

	Context mContext;

	/**
	 * This is never null: the constructor substitutes an empty list, and setDataList ignores null.
	 */
	private List<? extends IData> mDataList;

	/**
	 * Holds one container view per page, in page order, so its size is the page count.
	 */
	private List<View> mViewList;
	private List<View> mOldViewList;

	private int mNumColumns;
	private int mNumRows;
	private int mHorizontalSpacing;
	private int mVerticalSpacing;

	public GridViewPagerAdapter(Context context, List<? extends IData> data) {
		super();

		mContext = context;

		// Rows stay fixed at the resource value, while columns can later be changed through
		// setColumnNum.
		mNumColumns = context.getResources().getInteger(
				R.integer.main_page_grid_view_columns);
		mNumRows = context.getResources().getInteger(
				R.integer.main_page_grid_view_rows);
		mHorizontalSpacing = context.getResources().getDimensionPixelSize(
				R.dimen.main_page_grid_horizontal_spacing);
		mVerticalSpacing = context.getResources().getDimensionPixelSize(
				R.dimen.main_page_grid_vertical_spacing);

		// A null list becomes an empty one, which produces zero pages.
		if (data != null) {
			mDataList = data;
		} else {
			mDataList = new ArrayList<IData>();
		}

		mOldViewList = new ArrayList<View>();
		mViewList = genGridViewList(mDataList, mNumColumns);
	}

	/**
	 * Null is ignored and the current pages are kept. Every page view is replaced, so
	 * getItemPosition reports POSITION_NONE for the old ones and ViewPager drops them.
	 */
	public void setDataList(List<? extends IData> list) {
		if(list == null){
			return;
		}
		
		mDataList = list;
		mOldViewList = mViewList;
		mViewList = genGridViewList(mDataList, mNumColumns);

		this.notifyDataSetChanged();
	}

	public void setColumnNum(int columnNum) {

		// An unchanged count returns early, avoiding a rebuild that would replace every page view.
		if (columnNum == mNumColumns) {
			return;
		}

		mNumColumns = columnNum;

		mOldViewList = mViewList;
		mViewList = genGridViewList(mDataList, mNumColumns);

		this.notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.viewpager.widget.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The prebuilt page is inserted and the same view object is returned as the key, which
		// isViewFromObject matches by identity.
		container.addView(mViewList.get(position), 0);
		return mViewList.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.viewpager.widget.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.viewpager.widget.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return mViewList.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.viewpager.widget.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {

		// A view still in the current list keeps its index and has its grid refreshed, for example
		// to show new badge counts. A view from a replaced list is not found and yields
		// POSITION_NONE.
		int index = POSITION_NONE;
		if (mViewList != null && mViewList.contains(object)) {
			index = mViewList.indexOf(object);
			GridViewAdapter gridViewAdapter = (GridViewAdapter) mViewList.get(index).getTag();
			gridViewAdapter.notifyDataSetChanged();
		}
		return index;
	}

	private List<View> genGridViewList(List<? extends IData> list, int columnNum) {

		List<View> viewList = new ArrayList<View>();

		// Example: with 3 columns and 2 rows a page holds 6 cells, so 8 items give two pages, the
		// second holding 2 items and 4 EmptyData.
		int pageItemSize = columnNum * mNumRows;
		// dataIndex advances only in the inner loop, so the outer loop ends once every item is
		// placed, and an empty list yields no pages.
		for (int dataIndex = 0; dataIndex < list.size();) {

			FrameLayout container = new FrameLayout(mContext);

			GridView gridview = new WrapContentGridView(mContext);
			gridview.setNumColumns(columnNum);
			gridview.setHorizontalSpacing(mHorizontalSpacing);
			gridview.setVerticalSpacing(mVerticalSpacing);
			LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			container.addView(gridview, lp);

			List<IData> pageList = new ArrayList<IData>(pageItemSize);
			// Once the data runs out, the rest of the page is filled with placeholders so that
			// every page has exactly pageItemSize cells.
			for (int pageIndex = 0; pageIndex < pageItemSize;) {
				if (dataIndex < list.size()) {
					pageList.add(list.get(dataIndex));
					pageIndex++;
					dataIndex++;
				} else {
					pageList.add(new EmptyData());
					pageIndex++;
				}
			}

			GridViewAdapter gridViewAdapter = new GridViewAdapter(pageList);
			gridview.setAdapter(gridViewAdapter);
			// getItemPosition reads this tag to find the adapter to refresh.
			container.setTag(gridViewAdapter);
			viewList.add(container);
		}

		return viewList;
	}

	class GridViewAdapter extends BaseAdapter {

		LayoutInflater inflater;
		List<IData> dataList;

		public GridViewAdapter(List list) {
			super();

			dataList = list;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public IData getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.main_page_gridview_item, parent, false);
				// The listener is attached only when a view is first inflated. It reads the item
				// from the view's tag at click time, so a recycled view acts for whatever item it
				// currently shows.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						IData data = (IData) v.getTag();
						data.onClick(mContext);
					}
				});
			}

			IData data = getItem(position);
			if (data instanceof EmptyData) {
				// INVISIBLE rather than GONE keeps the placeholder occupying its cell, so the grid
				// layout does not shift.
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);

				CharSequence name = mContext.getText(data.getStringId());

				ImageView imageview = ViewHolder.get(convertView, R.id.grid_item_image);
				imageview.setImageResource(data.getDrawableId());
				imageview.setContentDescription(name);

				TextView textview = ViewHolder.get(convertView, R.id.grid_item_text);
				textview.setText(name);

				TextView badge = ViewHolder.get(convertView, R.id.grid_item_badge);
				updateBadgeCount(badge, data.getBadgeCount());

				// The click listener above reads the item from this tag.
				convertView.setTag(data);
			}

			return convertView;
		}

		// type 2 : small red number; MAX 99
		// type 3 : big red number; MAX 99+
		private void updateBadgeCount(TextView textview, int count) {
			// Zero or negative hides the badge. 1 to 99 shows the number on the small background,
			// and 100 or more shows "99+" on the large one.
			if (count > 0) {
				textview.setVisibility(View.VISIBLE);

				if (count <= 99) {
					// type 2; small red number
					textview.setText(count + "");
					textview.setBackgroundResource(R.drawable.main_page_badge_bg);
				} else {
					// type 3; big red number
					textview.setText("99+");
					textview.setBackgroundResource(R.drawable.main_page_badge_bg_large);
				}
			} else {
				textview.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A grid cell supplies string and drawable resource ids for its label and icon, a click
	 * action, and a badge count.
	 */
	public interface IData {
		public int getStringId();

		public int getDrawableId();

		public void onClick(Context context);

		public int getBadgeCount();
	}

	/**
	 * Pads the last page. Its zero resource ids are never resolved, because getView hides
	 * placeholders before reading any ids.
	 */
	class EmptyData implements IData {

		@Override
		public int getStringId() {
			return 0;
		}

		@Override
		public int getDrawableId() {
			return 0;
		}

		@Override
		public void onClick(Context context) {
		}

		@Override
		public int getBadgeCount() {
			return 0;
		}
	}
}
