/*
 * An ImageView, built from layout XML, that carries a public int index starting at 0.
 */
package com.cyrorex.mobilecam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public int index = 0;
}
