/*
 * Shows a numeric keypad password screen that either gates entry to SearcherActivity or, when
 * launched with a "NeedPassword" extra, re-verifies the user and only closes itself. onCreate
 * reads the launch extras first. It then wires the digit buttons to a shared StringBuffer that is
 * mirrored into the password field. The login button compares that text with the password from
 * DeviceInfo. When no password is demanded and DeviceInfo reports privacy disabled, the screen
 * forwards straight to SearcherActivity without waiting for input. The back key does nothing, so a
 * correct password or that automatic forward are the only ways out.
 */
package com.cyrorex.mobilecam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cyrorex.mobilecamp2p.R;

public class LoginActivity extends Activity {

	private final static String TAG = LoginActivity.class.getSimpleName();

	/**
	 * True when the launch intent carried a "NeedPassword" extra with any non-null value; a
	 * correct password then finishes this screen instead of opening SearcherActivity.
	 */
	private boolean NeedPassword = false;
	private boolean first = true;
	ImageButton mLoginButton;
	EditText mPasswordText;
	LoginActivity self;
	View.OnClickListener mOClickListener;
	/**
	 * Holds the digits typed on the keypad. The EditText only displays this buffer and is
	 * rewritten from it on every key press, so edits made any other way would be overwritten.
	 */
	private StringBuffer mSBuf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_login);

		self = this;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String needPassword = bundle.getString("NeedPassword");
			if (needPassword != null) {
				NeedPassword = true;
			} else {
				// Without NeedPassword, a "pushmessage" launch closes at once, before any views
				// are wired, if SearcherActivity.self is non-null.
				String str = bundle.getString("pushmessage");
				if (str != null) {
					if (SearcherActivity.self != null) {
						finish();
						return;
					}
				}
			}
		}

		mLoginButton = (ImageButton) findViewById(R.id.ImageButton_Login);
		mPasswordText = (EditText) findViewById(R.id.editText2);
		mSBuf = new StringBuffer();
		mOClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.ImageButton_1:
					mSBuf.append("1");
					break;
				case R.id.ImageButton_2:
					mSBuf.append("2");
					break;
				case R.id.ImageButton_3:
					mSBuf.append("3");
					break;
				case R.id.ImageButton_4:
					mSBuf.append("4");
					break;
				case R.id.ImageButton_5:
					mSBuf.append("5");
					break;
				case R.id.ImageButton_6:
					mSBuf.append("6");
					break;
				case R.id.ImageButton_7:
					mSBuf.append("7");
					break;
				case R.id.ImageButton_8:
					mSBuf.append("8");
					break;
				case R.id.ImageButton_9:
					mSBuf.append("9");
					break;
				case R.id.ImageButton_x:
					// Backspace removes the last digit; the length check turns it into a no-op on
					// an empty buffer.
					if (mSBuf.length() > 0)
						mSBuf.delete(mSBuf.length() - 1, mSBuf.length());
					break;
				case R.id.ImageButton_0:
					mSBuf.append("0");
					break;
				}
				mPasswordText.setText(mSBuf.toString().trim());
			}
		};

		findViewById(R.id.ImageButton_0).setOnClickListener(mOClickListener);
		findViewById(R.id.ImageButton_1).setOnClickListener(mOClickListener);
		findViewById(R.id.ImageButton_2).setOnClickListener(mOClickListener);
		findViewById(R.id.ImageButton_3).setOnClickListener(mOClickListener);
		findViewById(R.id.ImageButton_4).setOnClickListener(mOClickListener);
		findViewById(R.id.ImageButton_5).setOnClickListener(mOClickListener);
		findViewById(R.id.ImageButton_6).setOnClickListener(mOClickListener);
		findViewById(R.id.ImageButton_7).setOnClickListener(mOClickListener);
		findViewById(R.id.ImageButton_8).setOnClickListener(mOClickListener);
		findViewById(R.id.ImageButton_9).setOnClickListener(mOClickListener);
		findViewById(R.id.ImageButton_x).setOnClickListener(mOClickListener);
		findViewById(R.id.ImageButton_x).setOnLongClickListener(
				new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Long-pressing backspace clears the whole entry; returning true consumes
						// the long press so the single-digit delete does not also run.
						mSBuf.replace(0, mSBuf.length(), "");
						mPasswordText.setText(mSBuf.toString().trim());
						return true;
					}
				});

		mLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String psd = mPasswordText.getText().toString();

				// Exact string match against the stored password; compareTo returns 0 only for
				// identical text.
				if (psd.compareTo(DeviceInfo.getInstance().getPassword(
						self.getApplicationContext())) == 0) {
					if (NeedPassword == true) {
						NeedPassword = false;
						// In re-verification mode the login activity count is reset to 0 and only
						// this screen is finished.
						DeviceInfo.getInstance().setLoginActivityCount(
								self, 0);
						LoginActivity.this.finish();
					} else {
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this,
								SearcherActivity.class);
						startActivity(intent);
						LoginActivity.this.finish();
					}
				} else {
					// getLocationOnScreen fills [x, y]. The y value offsets the top-anchored toast
					// so the error appears level with the password field.
					int[] location = new int[2];
					mPasswordText.getLocationOnScreen(location);
					Toast toast = Toast.makeText(getApplicationContext(),
							getString(R.string.PasswordError),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
							location[1]);
					toast.show();
				}
			}

		});

		// Runs after all listeners are set. With no password demanded and privacy disabled, the
		// keypad is skipped and SearcherActivity opens directly.
		if (!NeedPassword
				&& !DeviceInfo.getInstance().getPrivacyEnable(
						self.getApplicationContext())) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, SearcherActivity.class);
			startActivity(intent);
			LoginActivity.this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 销毁UI!
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		self = null;
		setContentView(R.layout.activity_null);
	}
	
	@Override
    public void onBackPressed() {
        // back key is ignored on the login screen
    }
}
