package com.obdemex.main.View.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obdemex.main.R;

/**
 * Use this class with roundedCorners attribute.
 */
public class ExtendedImageView extends ImageView
{
	/**
	 * Corner radius in pixels. When the XML gives none, it comes from the rounded_corners_default
	 * dimension.
	 */
	public int										mRoundedPixels		= 0;

	private boolean mIsSquare = false;
	private float mHeightWidthRatio = 0;
	/**
	 * The per-corner flags default to true when the XML attributes are absent.
	 */
	public boolean squareTL;
	public boolean squareTR;
	public boolean squareBL;
	public boolean squareBR;
	
	public ExtendedImageView(Context context)
	{
		super(context);
		mRoundedPixels = 0;
	}

	/**
	 * Constructor called by android system.
	 * 
	 * @param context
	 * @param attrs
	 */
	public ExtendedImageView(Context context, AttributeSet attrs) throws Exception
	{
		super(context, attrs);
		
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ExtendedImageView, 0, 0);
	
		mRoundedPixels = attributes.getDimensionPixelSize(R.styleable.ExtendedImageView_roundedCorners, (int) getResources().getDimension(R.dimen.rounded_corners_default));
		mIsSquare = attributes.getBoolean(R.styleable.ExtendedImageView_isSquare, false);
		mHeightWidthRatio = attributes.getFloat(R.styleable.ExtendedImageView_ratio, 0);
		squareTL = attributes.getBoolean(R.styleable.ExtendedImageView_squareTL, true);
		squareTR = attributes.getBoolean(R.styleable.ExtendedImageView_squareTR, true);
		squareBL = attributes.getBoolean(R.styleable.ExtendedImageView_squareBL, true);
		squareBR = attributes.getBoolean(R.styleable.ExtendedImageView_squareBR, true);

		this.setScaleType(ScaleType.CENTER_CROP);
	}

	public void setImageRatio(float newValue) {
		mHeightWidthRatio = newValue;
	}
	/**
	 * 
	 * @return get the relevant data for the image.
	 */

	public ImageMetaData getImageMetaData()
	{
		ImageMetaData imageMetaData = new ImageMetaData();

		return imageMetaData;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This first pass sets getMeasuredWidth, which the ratio branch below reads.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (mIsSquare) {
			// Square mode measures again with the width spec in both directions, so the height
			// follows the width.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
		else if (mHeightWidthRatio != 0 && getLayoutParams() != null) {
			// The ratio is height over width: 400px wide at 0.75 gives a 300px height. A ratio of
			// 0 leaves the height as measured. The height takes effect in this same pass.
			setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * mHeightWidthRatio));
		}
	}
	
}
