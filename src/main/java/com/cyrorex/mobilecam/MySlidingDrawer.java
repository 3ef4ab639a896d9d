/*
 * A SlidingDrawer built from layout XML; its setAnimation override passes the animation to
 * SlidingDrawer unchanged, so it behaves like the base class.
 */
package com.cyrorex.mobilecam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.SlidingDrawer;

public class MySlidingDrawer extends SlidingDrawer {

	public MySlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAnimation(Animation animation) {
		super.setAnimation(animation);
	}

}
