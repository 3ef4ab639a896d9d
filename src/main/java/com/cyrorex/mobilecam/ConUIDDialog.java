/*
 * Login dialog for connecting to a camera by UID, with user name and password fields, save and
 * cancel buttons and a remember toggle. A shared watcher enables save only when both fields are
 * non-empty. When SetUID has supplied a UID, the remember button also updates that UID's stored
 * settings through Director. When selected, it writes show-password flag 1 and the current trimmed
 * credentials; when cleared, it writes flag 0. The static self holds the last dialog built.
 */
package com.cyrorex.mobilecam;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cyrorex.mobilecamp2p.R;

public class ConUIDDialog extends Dialog {
	public static ConUIDDialog self;
	Button mButtonYes;
	Button mButtonCancel;	
	/**
	 * Null until SetUID is called; while null, the remember button only changes its own selected
	 * state.
	 */
	String UID;
	ImageButton mRememberButton;
	public EditText etUserName;
	public EditText etPassword;
	LinearLayout LinearLayout2;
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
	
   public ConUIDDialog(Context context,String YesString,String CancelString,View.OnClickListener YesListener) {		
        super(context, R.style.radius);        
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View rootView = factory.inflate(R.layout.connect_uid_dialog, null, false);
        setContentView(rootView);
        rootView.setBackgroundResource(R.drawable.radius);
        self = this;
        LinearLayout2 = (LinearLayout)rootView.findViewById(R.id.LinearLayout2);                 
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width=Dp2Px(context,280);
        lp.height=Dp2Px(context,260);
        getWindow().setAttributes(lp);
        super.setCanceledOnTouchOutside(true);
        
        etPassword = (EditText)findViewById(R.id.et_password);
        etUserName = (EditText)findViewById(R.id.et_username);        
        // Puts the cursor in the password field first, on the expectation that the user name is
        // usually filled in beforehand.
        etPassword.requestFocus();
        
        etPassword.addTextChangedListener(textWatcher);
        etUserName.addTextChangedListener(textWatcher);
        
        mButtonYes = (Button)rootView.findViewById(R.id.btn_dialog_save);
        if (YesString != null)
        {
	            mButtonYes.setText(YesString);
	        mButtonYes.setOnClickListener(YesListener);
	        mButtonYes.setEnabled(false);
	    } 
        if (CancelString != null)
        {
        	// mButtonCancel is assigned only here, so setCancelButtonsetOnClickListener needs a
        	// non-null CancelString at construction.
        	mButtonCancel = (Button)rootView.findViewById(R.id.btn_dialog_cancel);
        	mButtonCancel.setText(CancelString);
        	mButtonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
	            }
	        }); 
	    } 
         
        mRememberButton=(ImageButton) findViewById(R.id.ImageButton_Remember);        
        mRememberButton.setOnClickListener(new View.OnClickListener() 
           {        	 
        	   public void onClick(View view) 
        	   {
        		    // Credentials are read through the trimming getters before the toggle, so
        		    // stored values have no surrounding spaces.
        		    String username = getUserName();
        		    String password = getPassord();
        	    	// Flips the current state; isSelected then reports the new state used below.
        	    	mRememberButton.setSelected(!mRememberButton.isSelected());
        	    	boolean isSelected=mRememberButton.isSelected();
        	    	setRememberisSelect(isSelected);
        	    	if(UID != null )
        	    	{
        	    	  if ( isSelected )
        	    	  { 
        	    		// The flag is set before the credentials are written; both calls use the
        	    		// same UID.
        	    		Director.getInstance().setShowPasswordByUID(UID, 1);
        	    		if (password == null) password = "";
						if (username == null) username = "";
        	    		Director.getInstance().modifyUserNamePasswordByUID(UID, username, password); 
        	    	  }
        	    	  else
        	    		Director.getInstance().setShowPasswordByUID(UID, 0);
        	    	}        	    	
        	   }
           });        
	}   
   
   public void setUserName(String UserName)
   {
	   if (UserName != null)
	       etUserName.setText(UserName);
   }
   
   /**
    * After setting the text, moves the cursor to the end; for "abcd" the selection is placed at
    * index 4.
    */
   public void setPassword(String Password)
   {
	   if (Password != null)
	   {
		  etPassword.setText(Password);	
		  CharSequence text = etPassword.getText();
		  Spannable spanText = (Spannable) text;
		  Selection.setSelection(spanText, Password.length());
	   }
   }
   
   /**
    * Trimmed, so "  admin " is returned as "admin". EnableSave counts raw length, so a field of
    * only spaces still enables save while this returns an empty string.
    */
   public String getUserName()
   {
	   return etUserName.getText().toString().trim();
   }
   
   public String getPassord()
   {
	   return etPassword.getText().toString().trim();
   }
   
   /**
    * Both fields need at least one character, spaces included.
    */
   private void EnableSave()
   {
	   boolean enabled = false;
       if ( etPassword.getText().length()>=1 && etUserName.getText().length()>=1 ) 
			    enabled = true; 	   
	   mButtonYes.setEnabled(enabled);
   }
   
   public void SetUID(String value)
   {
	   UID = value;
   }
   
   public String getUID()
   {
	   return UID;
   }
   
   /**
    * The remember state lives only in the button's selected flag.
    */
   public boolean getRememberisSelect()
   {
	   return mRememberButton.isSelected();
   }
   
   public void setRememberisSelect( boolean value)
   {
	   mRememberButton.setSelected(value);
   }
   
   public int Dp2Px(Context context, float dp) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (dp * scale + 0.5f);  
	}  
	
	public void OnClickYesBack()
	{
		self.dismiss();
	}
	
	/**
	 * Replaces the default dismiss handler, so the new listener must close the dialog itself if
	 * that is wanted.
	 */
	public void setCancelButtonsetOnClickListener(View.OnClickListener CancelListener)
	{
		mButtonCancel.setOnClickListener(CancelListener);
	}
	
	public static ConUIDDialog getInstance()
	{
		return self;
	}
	
}
