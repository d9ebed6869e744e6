/*
 * Fills the comment list rows from maps holding an avatar URL, the comment text, the time and a
 * rating code. Rows are recycled through a ViewHolder kept in the view tag, so every call sets all
 * four views again.
 */
package com.example.carhelp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.carhelp.R;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 评论列表适配器：头像"image_1"(URL)、内容"tv_comment2"、时间"tv_time"、评价"state"(1好评 2中评 3差评)
 */
public class CommentAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> list;
	private Activity activity;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = Options.getListOptions(R.drawable.tou);

	/**
	 * Inflation uses the activity argument; the context parameter is not stored.
	 */
	public CommentAdapter(Context context,
			ArrayList<HashMap<String, Object>> list, Activity activity) {
		this.list = list;
		this.activity = activity;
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
		ViewHolder holder;
		// A new row is inflated and its views found once; recycled rows reuse the holder stored in
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.list_item2, parent, false);
			holder = new ViewHolder();
			holder.image_1 = (RoundImageView) convertView
					.findViewById(R.id.image_1);
			holder.tv_comment2 = (TextView) convertView
					.findViewById(R.id.tv_comment2);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map must hold non-null values for image_1, tv_comment2, tv_time and state, because
		// toString is called on each one.
		HashMap<String, Object> map = list.get(position);
		imageLoader.displayImage(map.get("image_1").toString(), holder.image_1,
				options);
		holder.tv_comment2.setText(map.get("tv_comment2").toString());
		holder.tv_time.setText(map.get("tv_time").toString());
		// Codes "1", "2" and "3" map to good, neutral and bad labels; any other value clears the
		// label so a recycled row keeps no stale text.
		String state = map.get("state").toString();
		if ("1".equals(state)) {
			holder.tv_state.setText("好评");
		} else if ("2".equals(state)) {
			holder.tv_state.setText("中评");
		} else if ("3".equals(state)) {
			holder.tv_state.setText("差评");
		} else {
			holder.tv_state.setText("");
		}
		return convertView;
	}

	/**
	 * Caches a row's four views so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		RoundImageView image_1;
		TextView tv_comment2;
		TextView tv_time;
		TextView tv_state;
	}
}
