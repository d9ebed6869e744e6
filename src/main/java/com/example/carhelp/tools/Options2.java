/*
 * Same list options as Options, with R.drawable.shopzwf as the placeholder.
 */
package com.example.carhelp.tools;

import com.example.carhelp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 轮播图、服务图标显示选项
 */
public class Options2 {

	public static DisplayImageOptions getListOptions() {
		return Options.getListOptions(R.drawable.shopzwf);
	}
}
