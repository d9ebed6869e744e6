/*
 * Builds the banner images for a Gallery. Each item map gives a server-relative image path that is
 * joined to UrlCommon.IMAGE, and an optional link URL that is stored in the view tag for click
 * handling.
 */
package com.example.carhelp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.example.carhelp.tools.Options2;
import com.example.carhelp.tools.UrlCommon;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 轮播图适配器：map中"image"为图片服务器上的路径，"url"为点击链接(可无)
 */
@SuppressWarnings("deprecation")
public class MGalleryAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = Options2.getListOptions();

	public MGalleryAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Plain ImageViews are created in code and reused when the gallery passes one back.
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
			// Stretches the image to fill the slot exactly, ignoring its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			imageView = (ImageView) convertView;
		}
		HashMap<String, Object> map = list.get(position);
		Object url = map.get("url");
		// A missing url is stored as "" so a click handler can read the tag without a null check.
		imageView.setTag(url == null ? "" : url.toString());
		// UrlCommon.IMAGE is prefixed, so map "image" values must be relative paths, not full
		// URLs.
		imageLoader.displayImage(UrlCommon.IMAGE + map.get("image"), imageView,
				options);
		return imageView;
	}
}
