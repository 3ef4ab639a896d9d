/*
 * Collects a user name and password, with an optional title set by setMyTitle. One shared watcher
 * on both fields calls EnableSave, which enables the save button only when both fields hold text.
 * The setters ignore null so existing text stays, and the getters return the raw untrimmed text.
 * The static self holds the last dialog built, for getInstance and OnClickYesBack.
 */
package com.cyrorex.mobilecam;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrorex.mobilecamp2p.R;

public class AddUIDDialog extends Dialog {
	public static AddUIDDialog self;
	Button mButtonYes;
	public EditText etUserName;
	public EditText etPassword;
	LinearLayout LinearLayout2;
	public TextView txtTitle;
	/**
	 * Field initializers run before the constructor body, so this watcher exists by the time it is
	 * attached to both fields.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {  
              
         }  
		public void beforeTextChanged(CharSequence s, int start, int count,  
                 int after) {  
               
         }  
		public void afterTextChanged(Editable s) {  
             EnableSave();
         }  
	};
	
   public AddUIDDialog(Context context,String YesString,String CancelString,View.OnClickListener YesListener) {		
        super(context, R.style.radius);        
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View rootView = factory.inflate(R.layout.add_uid_dialog, null, false);
        setContentView(rootView);
        rootView.setBackgroundResource(R.drawable.radius);              
        self = this;
        LinearLayout2 = (LinearLayout)rootView.findViewById(R.id.LinearLayout2);                 
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width=Dp2Px(context,250);
        lp.height=Dp2Px(context,360);
        getWindow().setAttributes(lp);
        super.setCanceledOnTouchOutside(true);
        
        // These lookups go through the dialog and depend on setContentView having run first.
        etPassword = (EditText)findViewById(R.id.et_password);
        etUserName = (EditText)findViewById(R.id.et_username);
        txtTitle = (TextView)findViewById(R.id.txt_Title);
        etPassword.addTextChangedListener(textWatcher);
        etUserName.addTextChangedListener(textWatcher);
        
        mButtonYes = (Button)rootView.findViewById(R.id.btn_dialog_save);
        if (YesString != null)
        {
	            mButtonYes.setText(YesString);
	        mButtonYes.setOnClickListener(YesListener);
	        // Disabled at first; filling both fields later through setUserName and setPassword
	        // fires the watcher and can enable it.
	        mButtonYes.setEnabled(false);
	    } 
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
	}
   
   /**
    * A null title leaves the layout's title text unchanged.
    */
   public void setMyTitle(String Title)
   {
	   if (Title != null)
	     txtTitle.setText(Title);
   }
   
   public void setUserName(String value)
   {
	   if (value != null)
	      etUserName.setText(value);
   }
   
   public void setPassword(String value)
   {
	   if (value != null)
		    etPassword.setText(value);
   }
   
   public String getUserName()
   {
	   return etUserName.getText().toString();
   }
   
   /**
    * Unlike getUserName in ConUIDDialog, neither getter here trims, so spaces entered by the user
    * are returned as typed.
    */
   public String getPassord()
   {
	   return etPassword.getText().toString();
   }
   
   /**
    * Save needs at least one character in each field, and whitespace counts; a password of " "
    * with user "a" enables it.
    */
   public void EnableSave()
   {
	   boolean enabled = false;
	   
       if ( etPassword.getText().length()>=1 && etUserName.getText().length()>=1 ) 
			    enabled = true; 
	   
	   mButtonYes.setEnabled(enabled);
   }
   
   /**
    * Converts dp to whole pixels by adding 0.5 and truncating; 360 dp at density 2.0 gives 720.
    */
   public int Dp2Px(Context context, float dp) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (dp * scale + 0.5f);  
	}  
	
	/**
	 * Dismisses the most recently built dialog held in self.
	 */
	public void OnClickYesBack()
	{
		self.dismiss();
	}
	
	public static AddUIDDialog getInstance()
	{
		return self;
	}
	
}
