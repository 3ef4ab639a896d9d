/*
 * Converts the BitMatrix from ZXing's QRCodeWriter into an ARGB_8888 bitmap pixel by pixel.
 * CameraListTest also draws test codes with it.
 */
package com.qr_codescan;

import java.util.EnumMap;
import java.util.Map;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws QR codes for ShowQRcodeDialog.
 */
public class CreateQRImageTest {
	/**
	 * The QR code of text as a black-on-white bitmap of width x height pixels (larger if the code
	 * does not fit), or null if it cannot be encoded.
	 */
	public static Bitmap createQRImage(String text, int width, int height) {
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			// With this hint, text outside ISO-8859-1, which ZXing uses by default, can still be
			// encoded.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			// Size comes from the matrix, not the arguments, since the writer enlarges it when the
			// code needs more room.
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Row-major index y*w+x matches setPixels with stride w; set modules are
					// opaque black, the rest opaque white.
					pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
