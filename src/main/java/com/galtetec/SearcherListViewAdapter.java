/*
 * Reads SearcherActivity's list through the reference passed in, not a copy, so changes to that
 * list appear after notifyDataSetChanged. Every row uses the same layout, and only the view type
 * decides whether the swipe menu is offered.
 */
package com.galtetec;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrorex.mobilecamp2p.R;

/**
 * Shows the saved cameras of SearcherActivity, one row_searcher row each: name, UID, port and
 * online state. View type 0 (a camera with a UID) gets the QR and delete swipe menu; type 2 (no
 * UID) gets none.
 */
public class SearcherListViewAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private Context mContext;
	private List<SearcherListItemObject> mList;

	public SearcherListViewAdapter(Context context, List<SearcherListItemObject> list)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as id, so ids shift when rows are added or removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Three although only 0 and 2 are returned: ListView needs every returned type to be below
		// this count, so type 2 needs at least 3.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		String uid = mList.get(position).UID;
		// A null or empty UID gives type 2; "CYRXAAAA0000000000A1" gives 0.
		return (uid != null && uid.length() > 0) ? 0 : 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Recycled rows are reused as they are, and every field below is set again each time, so
		// no old camera's values stay visible.
		if (view == null) {
			view = mInflater.inflate(R.layout.row_searcher, parent, false);
		}
		SearcherListItemObject row = mList.get(position);
		// Any non-zero Online counts as connected.
		boolean online = row.Online != 0;

		((TextView) view.findViewById(R.id.textViewCamName)).setText(row.DeviceName);
		((TextView) view.findViewById(R.id.textViewCamHost)).setText(row.UID);
		((TextView) view.findViewById(R.id.textViewCamPort)).setText(String.valueOf(row.Port));
		((TextView) view.findViewById(R.id.textViewCamOnline)).setText(
				mContext.getString(online ? R.string.Connected : R.string.Disconnected));
		((ImageView) view.findViewById(R.id.imageViewCamActive)).setImageResource(
				online ? R.drawable.cam_active : R.drawable.cam_inactive);
		return view;
	}
}
