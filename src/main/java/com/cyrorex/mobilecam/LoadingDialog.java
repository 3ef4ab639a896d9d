/*
 * Shows a small centered window of 200 by 100 dp with a text message that callers set through the
 * public message field. The static self holds the last dialog built and is returned by
 * getInstance. Touching outside the window closes it.
 */
package com.cyrorex.mobilecam;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyrorex.mobilecamp2p.R;

public class LoadingDialog extends Dialog {
	public static LoadingDialog self;
	public TextView message;

   public LoadingDialog(Context context) {		
        // The loadingdialog theme and loading_dialog layout are applied before the window size is
        // set below.
        super(context, R.style.loadingdialog);        
        setContentView(R.layout.loading_dialog);        
        self = this;               
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width=Dp2Px(context,200);
        lp.height=Dp2Px(context,100);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(lp);
        super.setCanceledOnTouchOutside(true);
        
        // Public so callers can change the text directly after construction.
        message = (TextView)findViewById(R.id.textMessage);
	}
   
   /**
    * Adds 0.5 and truncates to round to the nearest pixel; 200 dp at density 3.0 gives 600.
    */
   public int Dp2Px(Context context, float dp) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (dp * scale + 0.5f);  
	}  
  
   /**
    * Returns the last constructed dialog, or null if none has been built.
    */
   public static LoadingDialog getInstance()
   {
	   return self;
   }
   
}
