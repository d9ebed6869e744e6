/*
 * Builds image-loader options that show one given drawable while loading, for an empty URI and on
 * failure, with memory and disk caching.
 */
package com.example.carhelp.tools;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 列表图片显示选项，加载中、失败时显示默认图
 */
public class Options {

	public static DisplayImageOptions getListOptions(int drawable) {
		// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, which halves bitmap
		// memory.
		return new DisplayImageOptions.Builder().showImageOnLoading(drawable)
				.showImageForEmptyUri(drawable).showImageOnFail(drawable)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
