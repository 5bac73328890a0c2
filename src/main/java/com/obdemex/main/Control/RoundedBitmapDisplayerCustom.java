package com.obdemex.main.Control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.obdemex.main.R;
import com.obdemex.main.View.Components.ExtendedImageView;

/**
 * Displays the bitmap with rounded corners. An ExtendedImageView gives the radius
 * (mRoundedPixels) and the corners that stay square (squareTL/TR/BL/BR); any other ImageView gets
 * the rounded_corners_default radius on all four corners. The radius is in view pixels.
 */
public class RoundedBitmapDisplayerCustom implements BitmapDisplayer {

	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
		int radius;
		boolean squareTL = false, squareTR = false, squareBL = false, squareBR = false;
		if (imageView instanceof ExtendedImageView) {
			ExtendedImageView extendedImageView = (ExtendedImageView) imageView;
			radius = extendedImageView.mRoundedPixels;
			squareTL = extendedImageView.squareTL;
			squareTR = extendedImageView.squareTR;
			squareBL = extendedImageView.squareBL;
			squareBR = extendedImageView.squareBR;
		} else {
			radius = imageView.getResources().getDimensionPixelSize(R.dimen.rounded_corners_default);
		}

		Bitmap result = bitmap;
		if (radius > 0 && !(squareTL && squareTR && squareBL && squareBR))
			result = roundCorners(bitmap, imageView, radius, squareTL, squareTR, squareBL, squareBR);

		imageView.setImageBitmap(result);
		return result;
	}

	/**
	 * For CENTER_CROP only the part of the bitmap the view shows is kept, so the rounded corners
	 * are the visible ones. The radius is converted from view pixels to bitmap pixels.
	 */
	private static Bitmap roundCorners(Bitmap bitmap, ImageView imageView, int radius,
			boolean squareTL, boolean squareTR, boolean squareBL, boolean squareBR) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int viewWidth = imageView.getWidth();
		int viewHeight = imageView.getHeight();
		// Not laid out yet: treat the view as the size of the bitmap.
		if (viewWidth <= 0 || viewHeight <= 0) {
			viewWidth = bitmapWidth;
			viewHeight = bitmapHeight;
		}

		Rect src = new Rect(0, 0, bitmapWidth, bitmapHeight);
		float scale;
		if (imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
			scale = Math.max((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
			int width = Math.max(1, Math.min(bitmapWidth, Math.round(viewWidth / scale)));
			int height = Math.max(1, Math.min(bitmapHeight, Math.round(viewHeight / scale)));
			int left = (bitmapWidth - width) / 2;
			int top = (bitmapHeight - height) / 2;
			src.set(left, top, left + width, top + height);
		} else {
			scale = Math.min((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
		}
		float r = radius / scale;

		int width = src.width();
		int height = src.height();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// The shape: a rounded rectangle, with the square corners filled back in.
		canvas.drawRoundRect(new RectF(0, 0, width, height), r, r, paint);
		if (squareTL)
			canvas.drawRect(0, 0, r, r, paint);
		if (squareTR)
			canvas.drawRect(width - r, 0, width, r, paint);
		if (squareBL)
			canvas.drawRect(0, height - r, r, height, paint);
		if (squareBR)
			canvas.drawRect(width - r, height - r, width, height, paint);

		// The bitmap is drawn only where the shape is.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, new Rect(0, 0, width, height), paint);
		return output;
	}
}
