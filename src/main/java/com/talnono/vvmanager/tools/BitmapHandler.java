/*
 * Makes square copies of a bitmap clipped to a shape: a circle, or a rectangle with rounded
 * corners. Each method sizes a new ARGB_8888 bitmap to the shorter source edge and draws the shape
 * there as a mask. It then draws the source with SRC_IN, so only pixels under the mask survive and
 * the rest stay transparent. A null input is returned as null, and the source bitmap is left as it
 * is.
 */
package com.talnono.vvmanager.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class BitmapHandler {
	/**
	 * 转圆形
	 */
	public static Bitmap createCircleBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			int bmWidth = bitmap.getWidth();
			int bmHeight = bitmap.getHeight();
			// The side is the shorter edge, e.g. 300x200 gives 200. The source is drawn at (0,0),
			// so the top-left 200x200 region is what is kept.
			int diameter =  bmWidth > bmHeight ? bmHeight : bmWidth;
			Bitmap roundedBitmap = Bitmap.createBitmap(diameter, diameter,
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(roundedBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// Integer division sets the centre and radius, e.g. a side of 201 gives centre 100 and
			// radius 100.
			canvas.drawCircle(diameter / 2, diameter / 2,
					diameter / 2, paint);
			// SRC_IN keeps source pixels only where the mask already has alpha. This works because
			// the new ARGB_8888 bitmap starts fully transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, 0, 0, paint);
			bitmap = roundedBitmap;
		}
		return bitmap;
	}

	public static Bitmap topCreateCircleBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			int bmWidth = bitmap.getWidth();
			int bmHeight = bitmap.getHeight();
			int diameter =  bmWidth > bmHeight ? bmHeight : bmWidth;
			Bitmap roundedBitmap = Bitmap.createBitmap(diameter, diameter,
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(roundedBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			RectF rectF = new RectF(0f, 0f, diameter, diameter);
			// The corner radii are 0 horizontally and 25 vertically, in pixels, whatever the
			// bitmap size.
			canvas.drawRoundRect(rectF, 0, 25, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, 0, 0, paint);
			bitmap = roundedBitmap;
		}
		return bitmap;
	}
	/**
	 * 转圆角
	 */
	public static Bitmap createRoundBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			int bmWidth = bitmap.getWidth();
			int bmHeight = bitmap.getHeight();
			int diameter =  bmWidth > bmHeight ? bmHeight : bmWidth;
			Bitmap roundedBitmap = Bitmap.createBitmap(diameter, diameter,
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(roundedBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			RectF rectF = new RectF(0f, 0f, diameter, diameter);
			// Every corner uses a fixed 10-pixel radius, so on small bitmaps the rounding is
			// relatively larger.
			canvas.drawRoundRect(rectF, 10, 10, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, 0, 0, paint);
			bitmap = roundedBitmap;
		}
		return bitmap;
	}
}
