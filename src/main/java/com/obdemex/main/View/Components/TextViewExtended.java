package com.obdemex.main.View.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obdemex.main.Control.FontHelper;
import com.obdemex.main.R;

/**
 * A TextView that takes its typeface from the typefaceCustom attribute, whose value is a
 * FontHelper.Font index. Without the attribute the default typeface is kept.
 */
public class TextViewExtended extends TextView {

	public TextViewExtended(Context context) {
		super(context);
	}

	public TextViewExtended(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TextViewExtended(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// The fonts are read from the assets, which the layout editor does not provide.
		if (isInEditMode())
			return;

		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TextViewExtended);
		FontHelper.Font font = FontHelper.Font.mapIntToValue(attributes.getInt(R.styleable.TextViewExtended_typefaceCustom, -1));
		attributes.recycle();

		if (font != null)
			setTypeface(FontHelper.getInstance(context).getFont(font));
	}
}
