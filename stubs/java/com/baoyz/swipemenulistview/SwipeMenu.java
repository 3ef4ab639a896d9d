// Stand-in for the swipemenulistview library's SwipeMenu: the items shown for one view type.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
	private int mViewType;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	SwipeMenu(int viewType) {
		mViewType = viewType;
	}

	public int getViewType() {
		return mViewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
