/*
 * Shows a list of strings as a small pop-up placed at given offsets near the top of the screen,
 * and passes taps on rows to the caller's listener. The window is sized to at most six rows, with
 * a scrollbar only when the list is longer, and touching outside cancels it. The inner adapter
 * reads the dialog's list field directly. The static self field lets a click listener reach the
 * open dialog through getInstance to dismiss it.
 */
package com.cyrorex.mobilecam;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrorex.mobilecamp2p.R;

import java.util.List;

public class SelectDialog extends Dialog {
	public static  SelectDialog self;
	private ListView mListView;
	private MyAdapter mMyAdapter;
	private List<String> mRowInfoList;
	
	
	/**
	 * Uses a fixed 200 dp width and 45 dp rows; e.g. at density 2.0 each row is 90 px, so 10 items
	 * give 6 × 90 = 540 px and 2 items give 180 px, while an empty list gives height 0.
	 */
	public SelectDialog(Context context, List<String> rowInfoList, int x, int y, AdapterView.OnItemClickListener item_listener) {
		super(context, R.layout.select_dialog);
		setContentView(R.layout.select_dialog);
		self=this;
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = Dp2Px(context,200);
		int rowHeight = Dp2Px(context,45);
		int numLines = 6;
		int nCount = rowInfoList.size();
    	if(nCount > numLines)
    	{
    		nCount = numLines;	
    	}
    	else
    	{
    		nCount = rowInfoList.size();		 
    	}
        params.height = rowHeight * nCount;
        params.x = x;
		params.y = y;
		
		// With TOP gravity, params.y is an offset down from the top edge and params.x a shift from
		// the horizontal center.
		getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		getWindow().setAttributes(params);		
		super.setCanceledOnTouchOutside(true);
		
		mListView = (ListView) findViewById(R.id.listView);
        mRowInfoList = rowInfoList;
        mMyAdapter = new MyAdapter(context);
        mListView.setAdapter(mMyAdapter);
        mListView.setOnItemClickListener(item_listener);
        this.registerForContextMenu(mListView);
        
        if(rowInfoList.size() > numLines)
		{
			mListView.setVerticalScrollBarEnabled(true);
		}
		else
		{
			mListView.setVerticalScrollBarEnabled(false);
		}
	}
	
	/**
	 * Same as the other constructor, but takes the width in pixels from the caller and uses
	 * shorter 36 dp rows.
	 */
	public SelectDialog(Context context, List<String> rowInfoList, int x, int y, int width, AdapterView.OnItemClickListener item_listener) {
		super(context, R.layout.select_dialog);
		setContentView(R.layout.select_dialog);
		self=this;
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		int rowHeight = Dp2Px(context,36);
		int numLines = 6;
		int nCount = rowInfoList.size();
    	if(nCount > numLines)
    	{
    		nCount = numLines;	
    	}
    	else
    	{
    		nCount = rowInfoList.size();		 
    	}
        params.height = rowHeight * nCount;
        params.x = x;
		params.y = y;
		
		getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		getWindow().setAttributes(params);		
		super.setCanceledOnTouchOutside(true);
		
		mListView = (ListView) findViewById(R.id.listView);
        mRowInfoList = rowInfoList;
        mMyAdapter = new MyAdapter(context);
        mListView.setAdapter(mMyAdapter);
        mListView.setOnItemClickListener(item_listener);
        this.registerForContextMenu(mListView);
        
        if(rowInfoList.size() > numLines)
		{
			mListView.setVerticalScrollBarEnabled(true);
		}
		else
		{
			mListView.setVerticalScrollBarEnabled(false);
		}
	}
 	/**
 	 * Rounds to the nearest pixel by adding 0.5 before truncating; e.g. 36 dp at density 1.5 is
 	 * 54, plus 0.5 is 54.5, truncated to 54.
 	 */
 	public int Dp2Px(Context context, float dp) {
 		final float scale = context.getResources().getDisplayMetrics().density;
 		return (int) (dp * scale + 0.5f);
 	}
 	public static  SelectDialog getInstance()
	{
		return self;
	}
	
	public class MyAdapter extends BaseAdapter {
		
		LayoutInflater inflater;
		private Context mContext;
		
		public MyAdapter(Context c) {
			super();
			inflater = LayoutInflater.from(c);
			mContext = c;
		}		
 
		@Override
		public int getCount() {
			return mRowInfoList.size();
		}
 
		@Override
		public Object getItem(int arg0) {
			return arg0;
		}
 
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			// Inflates a new row on every call and ignores convertView, so no row view is
			// recycled.
			View view = inflater.inflate(R.layout.row_select_dialog,null);
			final String Name = mRowInfoList.get(position);
			TextView textView = (TextView)view.findViewById(R.id.textName);
			textView.setText(Name);
			return view;
		}
	}
}
