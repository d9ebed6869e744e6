/*
 * Full-screen image viewer that pages through the shared static UrlCommon.list, which the caller
 * must fill before starting it. Each entry's "image" value is loaded by ImageLoader into a Gallery
 * cell, starting at the position given by the "index" string extra. A counter shows the 1-based
 * position over the list size and is refreshed whenever the Gallery selection changes. Tapping any
 * image or the back icon closes the screen.
 */
package com.example.carhelp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.UrlCommon;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 查看大图：显示UrlCommon.list中的图片("image"为完整地址)，从第index张(从0起)开始，左右滑动切换，点击图片返回
 */
@SuppressWarnings("deprecation")
public class ImageViewActivity extends Activity {
	Gallery mg_gallery;
	TextView count;
	ImageView image_back;
	List<HashMap<String, Object>> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The shopzwf drawable is the resource handed to Options.getListOptions for every cell.
	 */
	DisplayImageOptions options = Options.getListOptions(R.drawable.shopzwf);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo2);
		Destroy.addActivity(this);
		list = UrlCommon.list;
		// 调用方以字符串传入index
		int index = Integer.parseInt(getIntent().getStringExtra("index"));
		mg_gallery = (Gallery) findViewById(R.id.mg_gallery);
		count = (TextView) findViewById(R.id.count);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mg_gallery.setAdapter(new ImageAdapter());
		mg_gallery.setSelection(index);
		// The selection listener is attached only after setSelection, so the first counter text is
		// written here; for example, index 2 in a list of 5 shows "3/5".
		count.setText((index + 1) + "/" + list.size());
		mg_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				count.setText((position + 1) + "/" + list.size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mg_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				finish();
			}
		});
	}

	private class ImageAdapter extends BaseAdapter {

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
			// A recycled view offered by the Gallery is reused as is; only newly created views get
			// the full-size layout and FIT_CENTER scaling.
			if (convertView == null) {
				imageView = new ImageView(ImageViewActivity.this);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.MATCH_PARENT,
						Gallery.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				imageView = (ImageView) convertView;
			}
			Object image = list.get(position).get("image");
			// A missing "image" key is passed to ImageLoader as an empty string instead of null.
			imageLoader.displayImage(image == null ? "" : image.toString(), imageView, options);
			return imageView;
		}
	}
}
