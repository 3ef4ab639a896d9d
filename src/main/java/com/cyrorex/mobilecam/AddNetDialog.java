/*
 * Collects a Wi-Fi network's SSID, password and security type, with the type chosen from a popup
 * list opened by the security button. Both text watchers and the popup's item handler call
 * EnableSave, which enables the save button only when the current input fits the chosen key type.
 * The caller's listener is attached to the save button and can read etSSID, etPassword and
 * mKeyType through the public fields. The static self holds the last dialog built, and getInstance
 * and OnClickYesBack act on it.
 */
package com.cyrorex.mobilecam;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyrorex.mobilecamp2p.R;

import java.util.ArrayList;
import java.util.List;

public class AddNetDialog extends Dialog {
	public static AddNetDialog self;
	Button mButtonYes;
	private Button mButtonSecurity;
	public EditText etSSID;
	public EditText etPassword;
	// 1 = no password, 5 = WEP, 2 = WPA/WPA2 PSK
	public int mKeyType = 2;
	/**
	 * Row shown or hidden by the security picker: hidden for None, visible for WEP and WPA/WPA2
	 * PSK.
	 */
	LinearLayout LinearLayout2;

   public AddNetDialog(Context context,String YesString,String CancelString,View.OnClickListener YesListener) {		
        super(context, R.style.radius);        
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View rootView = factory.inflate(R.layout.wifi_addnet_dialog, null, false);
        setContentView(rootView);
        rootView.setBackgroundResource(R.drawable.radius);              
        // The static self always points at the most recently built dialog. OnClickYesBack and
        // getInstance act on that instance, not necessarily on this one; Cancel closes this one.
        self = this;
        LinearLayout2 = (LinearLayout)rootView.findViewById(R.id.LinearLayout2);                 
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sizes are given in dp and converted for the screen density; at density 2.0 the window is
        // 500 by 720 pixels.
        lp.width=Dp2Px(context,250);
        lp.height=Dp2Px(context,360);
        getWindow().setAttributes(lp);
        // A touch outside the window closes the dialog without calling the save listener.
        super.setCanceledOnTouchOutside(true);
        
        etPassword = (EditText)rootView.findViewById(R.id.et_Password);
        etPassword.addTextChangedListener(new TextWatcher() {
              
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                  
            }  
              
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
                  
            }  
              
            @Override  
            public void afterTextChanged(Editable s) { 
                // Each edit re-checks the save rule, so deleting a character can disable the
                // button again.
                EnableSave();
            }  
        });  
        
        // Looked up on the dialog rather than on rootView; this only works because setContentView
        // has already run.
        etSSID = (EditText)findViewById(R.id.et_SSID);
        etSSID.addTextChangedListener(new TextWatcher() {
              
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                  
            }  
              
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
                  
            }  
              
            @Override  
            public void afterTextChanged(Editable s) {  
            	EnableSave();
            }  
        });  
        
        mButtonYes = (Button)rootView.findViewById(R.id.btn_dialog_save);
        // With a null YesString the button keeps its layout text and gets no listener, but
        // EnableSave still toggles its enabled state.
        if (YesString != null)
        {
	            mButtonYes.setText(YesString);
	        mButtonYes.setOnClickListener(YesListener);
	        // Starts disabled because both fields are empty and the default WPA type needs a
	        // non-empty SSID.
	        mButtonYes.setEnabled(false);
	    } 
        // The cancel button is wired only when a label is given; otherwise it keeps whatever the
        // layout gives it.
        if (CancelString != null)
        {
        	Button ButtonCancel = (Button)rootView.findViewById(R.id.btn_dialog_cancel);
        	ButtonCancel.setText(CancelString);
        	ButtonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
	            }
	        }); 
	    } 
        
        mButtonSecurity = (Button)findViewById(R.id.btn_Security);
        mButtonSecurity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The list order must match the switch below: position 0 is None, 1 is WEP, 2 is
				// WPA/WPA2 PSK.
				List<String> list = new ArrayList<String>();
				list.add("None");
				list.add("WEP");
				list.add("WPA/WPA2 PSK");
                int [] locations = new int[2];                
                // locations[1] is the button's y coordinate on screen, which is passed to the
                // popup.
                v.getLocationOnScreen(locations);               
                SelectDialog dialog = new SelectDialog(self.getContext(), list,0, locations[1],
                   new AdapterView.OnItemClickListener() {
                   public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
                   {   
                	   String Text = null;
                	   // Maps the picked position to a key type code. Any other position leaves
                	   // Text null and mKeyType unchanged.
                	   switch (arg2)
                	   {
                	   case 0:
                		   Text = "None";
                		   mKeyType = 1;
                		   LinearLayout2.setVisibility(View.GONE);
                		   break;
                	   case 1:
                		        Text = "WEP";
                		        mKeyType = 5;
	                        	LinearLayout2.setVisibility(View.VISIBLE);
                		   break;
                	   case 2:
                           Text = "WPA/WPA2 PSK";
                		   	mKeyType = 2;
                        	LinearLayout2.setVisibility(View.VISIBLE);
                		   break;
                	   default:
                		   break;
                	   }
                	   // Runs after mKeyType changes so the new type's rule applies. For example,
                	   // switching from None to WPA with a 5-character password disables save.
                	   EnableSave();
                	   mButtonSecurity.setText(Text);
                	   SelectDialog.getInstance().dismiss();
                   }
                   });                  	               
                dialog.show();	
            }
        }); 
	}
   
   /**
    * Save rules by key type: 1 (None) needs an SSID of at least one character. 5 (WEP) also needs
    * a non-empty password. 2 (WPA) needs a password of at least 8 characters, so "abc1234" (7)
    * keeps the button disabled. Any other code disables it.
    */
   public void EnableSave()
   {
	   boolean enabled = false;
	   switch (mKeyType)
	   {
	   case 1:
		   if ( etSSID.getText().length()>=1 ) 
			   enabled = true;
		   break;
	   case 5:
		   if ( etPassword.getText().length()>0 && etSSID.getText().length()>=1 ) 
			   enabled = true; 
		   break;
	   case 2:
		   if ( etPassword.getText().length()>=8 && etSSID.getText().length()>=1 ) 
			   enabled = true;		   
		   break;
	   default:
		   break;
	   }
	   mButtonYes.setEnabled(enabled);
   }
   
   /**
    * Rounds to the nearest pixel by adding 0.5 before truncating; 250 dp at density 1.5 gives
    * 375.0 + 0.5, truncated to 375.
    */
   public int Dp2Px(Context context, float dp) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (dp * scale + 0.5f);  
	}  
	
	/**
	 * Closes the dialog held in self, the most recently built one, which is not necessarily the
	 * one this is called on.
	 */
	public void OnClickYesBack()
	{
		self.dismiss();
	}
	
	/**
	 * Returns the last constructed dialog, or null if none has been built yet.
	 */
	public static AddNetDialog getInstance()
	{
		return self;
	}
	
}
