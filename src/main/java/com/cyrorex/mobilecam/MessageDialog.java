/*
 * Builds a fixed-size rounded dialog that shows a message with a Yes button and an optional Cancel
 * button. The caller supplies the Yes listener. Cancel dismisses its own dialog unless
 * setCancelButtonsetOnClickListener replaces that behaviour. The static self and getInstance
 * expose the most recently constructed dialog.
 */
package com.cyrorex.mobilecam;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cyrorex.mobilecamp2p.R;

public class MessageDialog extends Dialog {
	public TextView TextViewTitle;
	public TextView TextViewMessage;
	public Button mButtonYes;
	public Button mButtonCancel;
	
	View mViewSplit;
	
	public static MessageDialog self = null;	
	
	//支持自定义按钮或占位符
	public MessageDialog(Context context, String Message, String YesString,
			String CancelString, View.OnClickListener YesListener) {
		super(context, R.style.radius);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.message_dialog, null,
				false);
		setContentView(rootView);
		rootView.setBackgroundResource(R.drawable.radius);
		
		// self always refers to the most recently constructed dialog. OnClickYesBack dismisses
		// that one; Cancel dismisses its own dialog.
		self = this;

		// set the dialog
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Size is given in dp and converted for the screen density; for example, 300 x 200 dp
		// becomes 450 x 300 px at density 1.5.
		lp.width = Dp2Px(context, 300);
		lp.height = Dp2Px(context, 200);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setAttributes(lp);
		super.setCanceledOnTouchOutside(true);

		mButtonYes = (Button) rootView.findViewById(R.id.btn_dialog_yes);
		mButtonCancel = (Button) rootView.findViewById(R.id.btn_dialog_cancel);
		mViewSplit = rootView.findViewById(R.id.view_split);
		TextViewMessage = (TextView) rootView
				.findViewById(R.id.textMessage);
		TextViewTitle = (TextView) rootView.findViewById(R.id.textTitle);
		TextViewMessage.setText(Message);

		if (YesString != null) {
			mButtonYes.setText(YesString);
		}
		
		mButtonYes.setOnClickListener(YesListener);
		if(CancelString != null){
			mButtonCancel.setText(CancelString);
			mButtonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}else{
			// With no Cancel text, the Cancel button and its divider are hidden, and Yes takes a
			// background rounded on both bottom corners so it fills the row.
			mButtonCancel.setVisibility(View.GONE);
			mViewSplit.setVisibility(View.GONE);
			mButtonYes.setBackgroundResource(R.drawable.selector_pressed_bottomleftright_radius);
		}
	}
	
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 300 dp at density 2.625 is
		// 787.5, plus 0.5 gives 788.
		return (int) (dp * scale + 0.5f);
	}
	
	public void OnClickYesBack(){
		self.dismiss();
	}
	
	public static MessageDialog getInstance() {
		return self;
	}
	
	/**
	 * Replaces the default dismissing listener, so a listener set here must dismiss the dialog
	 * itself if the dialog should close. When CancelString was null, the button stays hidden
	 * regardless.
	 */
	public void setCancelButtonsetOnClickListener(View.OnClickListener CancelListener){
		mButtonCancel.setOnClickListener(CancelListener);
	};
}
