// Stand-in for Google Maps' SupportMapFragment: a plain view for its GoogleMap; taps and long presses on it reach the map's listeners.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
		final GestureDetector detector = new GestureDetector(getActivity(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						if (map.clickListener != null)
							map.clickListener.onMapClick(pointOf(view, e));
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						if (map.longClickListener != null)
							map.longClickListener.onMapLongClick(pointOf(view, e));
					}
				});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		return view;
	}

	private com.google.android.gms.maps.model.LatLng pointOf(View view, MotionEvent e) {
		return map.pointAt(e.getX(), e.getY(), view.getWidth(), view.getHeight(),
				view.getResources().getDisplayMetrics().density);
	}

	public final GoogleMap getMap() {
		return map;
	}
}
