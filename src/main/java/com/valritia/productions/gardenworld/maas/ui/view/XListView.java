/*
 * Adds a collapsible header and a footer to a ListView and drives both from touch and scroll
 * events. onTouchEvent resizes the header while the user pulls down at the top, and on release it
 * either starts a refresh or collapses the header. onScroll starts a load when a user scroll
 * reaches the end. mPullRefreshing and mPullLoading block new requests until the caller ends them
 * with stopRefresh and stopLoadMore, and the caller's own scroll listener is kept separately and
 * forwarded to.
 */
package com.valritia.productions.gardenworld.maas.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * The refresh header is the list's first header view, so item positions that callers receive
 * are one higher than the index in their data. The load-more footer is added with the first
 * adapter; it loads when tapped or when the user scrolls to the end of the list.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** the header follows the finger at this fraction of the drag */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;
	private int mScrollState = SCROLL_STATE_IDLE;
	/**
	 * -1 means there is no reference y yet; it is set back to -1 when a gesture ends.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mFooterAdded = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list's own scroll listener slot holds this view; the overridden setOnScrollListener
		// stores a caller's listener in mScrollListener instead.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progress);
		// The header starts collapsed at height 0 and is opened only by a pull.
		setHeaderHeight(0);
		addHeaderView(mHeaderView);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progress);
		// The footer content stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, whatever number of adapters is set afterwards
		if (!mFooterAdded) {
			mFooterAdded = true;
			// Added before super.setAdapter, so this adapter is shown with the footer, which is
			// not selectable.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Turning pull refresh off also ends any refresh in progress and collapses the header.
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			// Enabling resets the loading flag and shows the idle footer hint.
			showFooter(false);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/**
	 * 停止刷新，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		// Resets the hint and collapses the header whether or not a refresh was running.
		showHeader(false, false);
		setHeaderHeight(0);
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		showFooter(false);
	}

	/**
	 * 头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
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
				// A positive deltaY means the finger moved down; mLastY is updated on each move,
				// so the delta is measured per event.
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The header grows only at the top of the list, and once it is open it follows
				// both down and up moves.
				if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
						&& (getHeaderHeight() > 0 || deltaY > 0)) {
					// With OFFSET_RADIO 1.8, a 90-pixel drag adds 50 pixels to the header;
					// setHeaderHeight keeps the height at 0 or more.
					setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
					showHeader(getHeaderHeight() > getHeaderContentHeight(), false);
					// Keeps the list pinned to its first row while the header grows, and returning
					// true stops the list from scrolling as well.
					setSelection(0);
					return true;
				}
				break;
			default:
				// Reached for up, cancel and any other action: the gesture is over, so the header
				// settles.
				mLastY = -1;
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > 0) {
					// With a content height of 60, a header pulled to 75 starts a refresh and
					// snaps back to 60, while one pulled to 40 collapses to 0.
					if (getHeaderHeight() > getHeaderContentHeight()) {
						startRefresh();
					} else {
						setHeaderHeight(0);
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// only a scroll by the user reaching the footer loads more, not a layout pass
		if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// totalItemCount includes the header and footer, so at least one data row must exist;
			// 1 header, 20 rows and 1 footer give 22, which 15 first visible plus 7 visible reach.
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		// The header stays open at its content height while the refresh runs.
		setHeaderHeight(getHeaderContentHeight());
		showHeader(false, true);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Ignored while disabled, already loading or refreshing, so one load runs at a time.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		showFooter(true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void showHeader(boolean release, boolean refreshing) {
		mHeaderProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		if (refreshing) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else if (release) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void showFooter(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHint.setText(loading ? R.string.xlistview_footer_hint_loading : R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderHeight() {
		// The header's height is kept in its layout params, which setHeaderHeight also writes; the
		// content's layout height is the threshold for starting a refresh.
		return mHeaderView.getLayoutParams().height;
	}

	private int getHeaderContentHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}
}
