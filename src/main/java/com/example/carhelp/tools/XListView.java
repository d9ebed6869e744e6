/*
 * Extends ListView with a pull-down refresh header and a tap-to-load footer. The header is a
 * zero-height container in the first list row; onTouchEvent grows it while the user drags at the
 * top. On release it either starts a refresh, if pulled past 60dp, or collapses. Refresh and
 * load-more each set a busy flag and call the IXListViewListener. The owner must call stopRefresh
 * or stopLoadMore when data arrives, otherwise later pulls or taps are ignored.
 */
package com.example.carhelp.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.carhelp.R;

/**
 * 下拉刷新的ListView：第一行是刷新头(列表位置从1开始)，最后一行是"查看更多"(点击加载)
 */
public class XListView extends ListView {
	/**
	 * Dragging is divided by 1.8: a 90px finger move grows the header by 50px.
	 */
	private final static float OFFSET_RADIO = 1.8f; // 拉动距离与显示高度之比

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no previous y is known; the first event of a gesture seeds it even without
	 * ACTION_DOWN.
	 */
	private float mLastY = -1;

	// 刷新头
	private LinearLayout mHeaderContainer;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Both the refresh threshold and the resting height while refreshing: 60dp, e.g. 120px at
	 * density 2.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 查看更多
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout headerView = new LinearLayout(context);
		mHeaderContainer = (LinearLayout) inflater.inflate(
				R.layout.xlistview_header, null);
		// The container starts at height 0, so the header is invisible. Wrapping it in a
		// LinearLayout gives it the LinearLayout.LayoutParams that setHeaderHeight casts to, and
		// their height is the only header state getHeaderHeight reads.
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderHint = (TextView) mHeaderContainer
				.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer
				.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderContainer
				.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		addHeaderView(headerView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView
				.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView
				.findViewById(R.id.xlistview_footer_progressbar);
		// The footer content stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// "查看更多"只加一次，且在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Collapses a header already pulled out; a refresh already running keeps its busy
			// flag.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Clears any leftover loading state so the footer accepts taps again.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterLoading(false);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh() {
		// Does nothing when no refresh is running, so extra calls are harmless.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterLoading(false);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Moves are followed only while the header row is first visible and the header is open
			// or the finger moves down. An upward move shrinks an open header, but on a closed
			// header it just scrolls.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Up, cancel and any other action end the gesture; the next event reseeds mLastY.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A header released above the threshold starts a refresh. For example, with a
				// 120px threshold a header pulled to 130px starts one and snaps back to 120px,
				// while one at 100px collapses to 0.
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderHeight() > mHeaderHeight) {
					startRefresh();
				}
				setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
			}
			break;
		}
		// The event always goes on to ListView as well, so normal scrolling still happens.
		return super.onTouchEvent(ev);
	}

	private void updateHeaderHeight(float delta) {
		if (!mEnablePullRefresh) {
			return;
		}
		// A negative sum is clamped to 0 by setHeaderHeight.
		setHeaderHeight((int) delta + getHeaderHeight());
		if (!mPullRefreshing) {
			mHeaderHint.setText(getHeaderHeight() > mHeaderHeight
					? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		// Keeps the list scrolled to the header row while it grows.
		setSelection(0);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Ignores taps while disabled or while a load is running, so onLoadMore is not called
		// again before stopLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterLoading(true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setFooterLoading(boolean loading) {
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		// The hint text is reset each time; while loading only the progress bar shows.
		mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer
				.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
