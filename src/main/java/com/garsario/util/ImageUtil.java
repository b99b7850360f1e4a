package com.garsario.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public final class ImageUtil {
	/**
	 * Decodes the image from the start of the stream, which may be decoded again later, and
	 * scales it by density.
	 */
	public static BitmapDrawable createDrawable(InputStream stream, float density) {
		try {
			// Rewinding needs a mark on the stream; if it fails, the trace is printed and decoding
			// starts wherever the stream stands.
			stream.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		// Kept at 1 pixel or more, since a scaled bitmap cannot be 0 wide: 3 px at density 0.1
		// rounds to 0 and becomes 1.
		int width = Math.max(1, Math.round(bitmap.getWidth() * density));
		int height = Math.max(1, Math.round(bitmap.getHeight() * density));
		return new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, width, height, true));
	}
}
