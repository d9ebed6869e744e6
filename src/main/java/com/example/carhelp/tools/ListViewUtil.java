/*
 * Decides whether a paged XListView should hide its "load more" footer, based on the number of
 * rows loaded and a page size of 10.
 */
package com.example.carhelp.tools;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

/**
 * 列表分页：每页10条
 */
public class ListViewUtil {
	private static final int PAGE_SIZE = 10;

	/* 最后一页不满10条时没有更多数据，隐藏"查看更多" */
	public static boolean isHideFooter(XListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// Unwraps the header/footer wrapper so only the data rows are counted.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		int count = adapter == null ? 0 : adapter.getCount();
		// For example, 20 rows means the last page was full, so the footer stays; 23 rows or 0
		// rows hides it.
		return count == 0 || count % PAGE_SIZE != 0;
	}
}
