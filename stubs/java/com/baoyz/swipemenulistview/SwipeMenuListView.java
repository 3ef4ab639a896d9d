// Stand-in for the swipemenulistview library's SwipeMenuListView: a sideways swipe on a row shows its menu items.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Each row of the adapter is wrapped in a horizontal layout: the row, then the items that the
 * creator made for the row's view type, hidden. A swipe to the left shows them, a swipe to the
 * right hides them; a tap on an item calls the OnMenuItemClickListener.
 */
public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mTouchPosition;
	private boolean mSwiping;
	private RowLayout mOpenRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// The menu is switched at once, by visibility, as soon as the move passes the touch
			// slop. The library's list instead drags the menu along with the finger and, on
			// release, animates it open or shut depending on how far it was pulled.
			if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				View child = getChildAt(mTouchPosition - getFirstVisiblePosition());
				if (child instanceof RowLayout) {
					showMenu((RowLayout) child, dx < 0);
				}
				// The list drops the press, so the swipe is no item click.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mSwiping) {
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void showMenu(RowLayout row, boolean show) {
		if (mOpenRow != null && mOpenRow != row) {
			mOpenRow.mMenuView.setVisibility(View.GONE);
		}
		row.mMenuView.setVisibility(show ? View.VISIBLE : View.GONE);
		mOpenRow = show ? row : null;
	}

	/** The row view followed by its menu items. */
	private class RowLayout extends LinearLayout {
		SwipeMenu mMenu;
		LinearLayout mMenuView;
		View mContentView;
		int mPosition;

		RowLayout(int viewType) {
			super(SwipeMenuListView.this.getContext());
			setOrientation(HORIZONTAL);
			mMenu = new SwipeMenu(viewType);
			if (mMenuCreator != null) {
				mMenuCreator.create(mMenu);
			}
			mMenuView = new LinearLayout(getContext());
			mMenuView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mMenuView.setVisibility(GONE);
			for (int i = 0; i < mMenu.getMenuItems().size(); i++) {
				final int index = i;
				View item = mMenu.getMenuItems().get(i).createView();
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnMenuItemClickListener != null) {
							mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
						}
						showMenu(RowLayout.this, false);
					}
				});
				mMenuView.addView(item);
			}
			addView(mMenuView);
		}

		void setContentView(View view) {
			if (view == mContentView) {
				return;
			}
			if (mContentView != null) {
				removeView(mContentView);
			}
			mContentView = view;
			addView(view, 0, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	/** Hands out the wrapped adapter's rows inside RowLayouts. */
	private class MenuAdapter implements ListAdapter {
		private ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowLayout row = (RowLayout) convertView;
			if (row == null) {
				row = new RowLayout(mAdapter.getItemViewType(position));
			} else if (row == mOpenRow) {
				showMenu(row, false);
			}
			row.mPosition = position;
			row.setContentView(mAdapter.getView(position, row.mContentView, parent));
			return row;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
