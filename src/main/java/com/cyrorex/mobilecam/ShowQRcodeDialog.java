/*
 * A dialog 280 by 280 dp that shows the given text as a QR code image. The bitmap is made at eight
 * ninths of the window's pixel size. Tapping the image or touching outside the dialog closes it.
 * The static self holds the most recently built dialog.
 */
package com.cyrorex.mobilecam;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyrorex.mobilecamp2p.R;
import com.qr_codescan.CreateQRImageTest;

public class ShowQRcodeDialog extends Dialog{
	/**
	 * Holds the last constructed dialog; this class never clears it.
	 */
	public static ShowQRcodeDialog self;
	private ImageView mImageView;
	
	public ShowQRcodeDialog(Context context, String URL){
		super(context, R.style.radius);
		//Initial Layout
		LayoutInflater inflater = (LayoutInflater) context
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mainView = inflater.inflate(R.layout.qrcode_dialog, null, false);
		setContentView(mainView);
		mainView.setBackgroundResource(R.drawable.radius);
		
		self = this;
		// The window size is set in pixels from dp through Dp2Px.
		WindowManager.LayoutParams mLayoutParam = getWindow().getAttributes();
		mLayoutParam.width = Dp2Px(context, 280);
		mLayoutParam.height = Dp2Px(context, 280);
		getWindow().setAttributes(mLayoutParam);
		
		super.setCanceledOnTouchOutside(true);
		mImageView = (ImageView)findViewById(R.id.qrcode_bitmap);
		mImageView.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	self.dismiss();
	            }
	    });
		// At density 2.0 the window is 560 px, so the bitmap is 560*8/9 = 497 px. If creation
		// returns null, the image view stays empty.
		Bitmap mbitmap = CreateQRImageTest.createQRImage(URL, mLayoutParam.width*8/9, mLayoutParam.height*8/9);
		if (mbitmap != null){
			mImageView.setImageBitmap(mbitmap);
		}
	}
	
	/**
	 * Multiplies by the display density and rounds. For example, 280 dp at density 1.5 gives
	 * 420.5, which becomes 420 px.
	 */
	public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
	
	public static ShowQRcodeDialog getInstance(){
	    return self;
	}
}
