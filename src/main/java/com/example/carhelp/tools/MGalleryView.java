/*
 * Gallery subclass used for the banner, with only the XML inflation constructor.
 */
package com.example.carhelp.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 轮播图
 */
@SuppressWarnings("deprecation")
public class MGalleryView extends Gallery {

	public MGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
