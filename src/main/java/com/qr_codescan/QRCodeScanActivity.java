/*
 * The camera and the surface arrive in either order: onResume opens the camera, surfaceCreated
 * stores the holder, and whichever comes second binds the preview through setPreviewDisplay.
 * onPause releases the camera, so it is opened again on every resume. Frames go to onPreviewFrame,
 * where mDone lets only the first decoded code finish the activity.
 */
package com.qr_codescan;

import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyrorex.mobilecamp2p.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Shows the phone camera's preview and decodes each preview frame as a QR code. The first code
 * read is returned to the caller as the "result" extra with RESULT_OK, after a beep.
 */
public class QRCodeScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera mCamera;
	private SurfaceHolder mHolder;
	private QRCodeReader mReader = new QRCodeReader();
	private boolean mDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code_scan);
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCamera = Camera.open();
		if (mHolder != null) {
			setPreviewDisplay();
		}
		// The callback is set before startPreview so the first frame already reaches
		// onPreviewFrame.
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the callback first keeps frames from arriving at a camera that is being
		// released.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	private void setPreviewDisplay() {
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mCamera != null) {
			setPreviewDisplay();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Dropped so the next onResume does not bind a destroyed surface.
		mHolder = null;
	}

	/** data is an NV21 frame; its first width*height bytes are the luminance plane. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mDone) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame, unmirrored, and reads only the first width*height
		// bytes, so the chroma bytes after them are ignored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Set before the beep and finish, because frames can still arrive until the activity
			// is gone.
			mDone = true;
			MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
			// MediaPlayer.create gives null when the sound cannot be prepared; otherwise the
			// player releases itself when the beep ends, even after finish.
			if (beep != null) {
				beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				beep.start();
			}
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
		} finally {
			// Runs after both success and failure, so each frame starts decoding from a clean
			// reader.
			mReader.reset();
		}
	}
}
