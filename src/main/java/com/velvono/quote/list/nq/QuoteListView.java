/*
 * A ListView for quote tables that pins a title row inside a header layout, shows a load-more
 * footer and lets the user drag every visible row sideways together. onTouchEvent decides per
 * gesture whether a drag is horizontal or vertical. Horizontal drags and flings go through
 * startScroll to the title row and to each visible QuoteRow, while vertical ones fall through to
 * ListView. The scroll listener installed in init estimates the vertical offset and reports top,
 * bottom and stop to OnNewScrollListener. When the list goes idle, fitChildScrollX snaps rows to
 * the title row, so horizontal syncing does nothing until addTitleRow has set mTitleRow.
 */
package com.velvono.quote.list.nq;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * 行情表的框架类。主要完成了以下功能：<br>
 * <ul>
 * <li>表头固定</li>
 * <li>表尾加载更多</li>
 * <li>左右滑动时的反弹
 * <li>自定义滚动状态监听</li>
 * <li>定义文本样式，对于表尾内容</li>
 * </ul>
 */
public class QuoteListView extends ListView
{
	private static final String TAG = "QuoteListView";

	private LinearLayout mHeaderLayout;// 表头布局，用于包含“标题和静态头部”布局
	private FrameLayout mTitleLayout;// 标题布局，用包含”标题”布局
	private QuoteFooter mFooterCell;// 表尾内容

	private OnNewScrollListener mOnNewScrollListener;// 滚动状态监听器
	/**
	 * Written on every onScroll call that has a visible child, and read back on the next call as
	 * the previous offset.
	 */
	private int lastScrollY = 0;// 上一次滚动的Y值

	private QuoteRow mTitleRow;// 列表头

	/**
	 * beginX is the ACTION_DOWN position, used with touchSlop to start a horizontal drag; lastX
	 * and lastY hold the previous event's position, so each move yields a per-step delta.
	 */
	private float beginX;
	private float lastX;
	private float lastY;
	private boolean isMoveLR;// 是否是在左右拖动
	/**
	 * True from ACTION_UP or ACTION_CANCEL until the next ACTION_DOWN; passed to
	 * QuoteRow.startScroll to say whether the finger has lifted.
	 */
	private boolean isActionUp = false;
	// 左右滚动速度相关
	private VelocityTracker mVelocityTracker;
	private int mMinVelocity;
	/**
	 * Upper bound used by getFlingDistance to turn a release velocity into a fraction.
	 */
	private int mMaxVelocity;
	private int touchSlop;

	public QuoteListView(Context context)
	{
		super(context);
		// Every constructor runs init, so the header, footer and scroll listener exist whichever
		// constructor layout inflation uses.
		init(context);
	}

	public QuoteListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public QuoteListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Gives a vertical, full-width, wrap-content layout; createHeaderLayout returns it as the
	 * default header.
	 */
	private LinearLayout createLinearLayout()
	{
		LinearLayout layout = new LinearLayout(getContext());

		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.VERTICAL);

		layout.setLayoutParams(params);
		return layout;
	}

	/**
	 * 执行左右滚动后的方法监听
	 */
	private void doCallScrollStopListener()
	{
		if (mTitleRow != null)
			mTitleRow.doCallScrollStopListener();
	}

	/**
	 * Reads the title row's horizontal offset and moves each QuoteRow that is currently a child of
	 * the list to it. The title row itself sits inside the header layout, so it is not one of
	 * these children.
	 */
	private void fitChildScrollX()
	{
		QuoteRow row = mTitleRow;
		if (row == null)
			return;
		int scrollX = row.getChildScrollX();

		int count = getChildCount();
		for (int index = 0; index < count; index++)
		{
			View child = getChildAt(index);
			if (child instanceof QuoteRow)
			{
				((QuoteRow) child).scrollToX(scrollX);
			}
		}
	}

	/**
	 * 初始化一些成员的变量
	 */
	private void init(Context context)
	{
		// Slop and fling limits come scaled for the screen density.
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();
		mMinVelocity = conf.getScaledMinimumFlingVelocity();
		mMaxVelocity = conf.getScaledMaximumFlingVelocity();

		this.setOnScrollListener(new OnScrollListener() {

			// Cached from onScroll because onScrollStateChanged gets no positions but needs them
			// for the top and bottom tests.
			int firstVisibleItem = 0;
			int visibleItemCount = 0;
			int totalItemCount = 0;
			int scrollState = SCROLL_STATE_IDLE;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				this.firstVisibleItem = firstVisibleItem;
				this.visibleItemCount = visibleItemCount;
				this.totalItemCount = totalItemCount;

				int lastY = 0;

				View c = view.getChildAt(0);
				if (c == null)
				{
					return;
				}
				int firstVisiblePosition = view.getFirstVisiblePosition();
				int top = c.getTop();
				// Assumes every row has the first child's height. Example: position 3, height 100,
				// top -40, padding 0 gives 40 + 300 = 340.
				int scrollY = -top + view.getPaddingTop() + firstVisiblePosition
						* c.getHeight();

				// 只有表头可见时才上报上一次的滚动值
				if (c == mHeaderLayout)
				{
					lastY = lastScrollY;
				}

				lastScrollY = scrollY;

				if (mOnNewScrollListener != null)
				{
					// Offsets are reported only while a touch scroll or fling is running, not for
					// layout changes while idle.
					if (scrollState != SCROLL_STATE_IDLE)
					{
						mOnNewScrollListener.onScrollChanged(scrollY, lastY);
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				this.scrollState = scrollState;
				if (scrollState == SCROLL_STATE_IDLE)
				{
					// Bottom means the last item, footer included, is shown and the first is not.
					// Example: 20 items, first 12, last 19. A list whose items all fit, with first
					// 0 and last 19, fires neither this test nor the top one.
					if (firstVisibleItem != 0
							&& view.getLastVisiblePosition() == (totalItemCount - 1))
					{
						QuoteListView.this.onScrollBottom(view, firstVisibleItem,
								visibleItemCount, totalItemCount);
					}
					// Top means the header is first but the end of the list is not yet shown.
					if (firstVisibleItem == 0
							&& view.getLastVisiblePosition() != (totalItemCount - 1))
					{
						QuoteListView.this.onScrollTop(view, firstVisibleItem,
								visibleItemCount, totalItemCount);
					}
					// Once vertical scrolling settles, rows laid out during it are snapped to the
					// title row's offset before onScrollStop is called.
					fitChildScrollX();
					QuoteListView.this.onScrollStop(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});

		// Both factories are protected and may be overridden; when either returns null, the
		// matching setup below is skipped.
		this.mHeaderLayout = createHeaderLayout();
		this.mFooterCell = createFooterView();

		mTitleLayout = new FrameLayout(getContext());

		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mTitleLayout.setLayoutParams(params);

		// The title layout is nested in the header, which is added as a selectable header view
		// with its divider off.
		if (mHeaderLayout != null)
		{
			mHeaderLayout.addView(mTitleLayout);
			addHeaderView(mHeaderLayout, null, true);
			setHeaderDividersEnabled(false);
		}

		if (mFooterCell != null)
		{
			// The footer builds its views before its layout is fetched, and its content stays
			// hidden until showLoadingMore.
			mFooterCell.createCellView(context);
			mFooterCell.setAlwaysShowing(isAlwaysShowingFooter());
			LinearLayout footerView = mFooterCell.getFooterLayout();
			if (footerView != null)
			{
				addFooterView(footerView);
				mFooterCell.hideFooterContentView();
			}
		}
	}

	/**
	 * 初始化速度探测器
	 */
	private void initVelocityTrackerIfNotExists()
	{
		if (mVelocityTracker == null)
		{
			mVelocityTracker = VelocityTracker.obtain();
		}
	}

	private void recycleVelocityTracker()
	{
		if (mVelocityTracker != null)
		{
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}


	/**
	 * 启动插值器，进行滚动
	 */
	private void startScroll(int dx, int duration, boolean isTouchUp)
	{
		// The title row moves first, then every visible QuoteRow child by the same dx, so all
		// columns stay aligned.
		if (mTitleRow != null)
		{
			mTitleRow.startScroll(dx, duration, isTouchUp);

			int count = getChildCount();
			for (int index = 0; index < count; index++)
			{
				View child = getChildAt(index);
				if (child instanceof QuoteRow)
				{
					QuoteRow cell = (QuoteRow) child;
					cell.startScroll(dx, duration, isTouchUp);
				}
			}
		}
	}

	/**
	 * 记录最后的X和Y值
	 */
	private void updateXY(float x, float y)
	{
		this.lastX = x;
		this.lastY = y;
	}

	/**
	 * 添加标题行
	 */
	public void addTitleRow(QuoteRow newTitleRow, QuoteRowOtherCellLayout.OnScrollStopListener stopListener)
	{
		mTitleRow = newTitleRow;

		if ((mTitleLayout != null) && (mTitleRow != null))
		{
			QuoteRow.QuoteRowFactory factory = mTitleRow.getQuoteRowFactory();
			if (factory != null)
			{
				// The first cell's size sets the title height and getFirstColumnWidth. The cast
				// holds because init added mTitleLayout to a LinearLayout, which converts its
				// params to LinearLayout's type.
				Rect size = factory.getFirstCellSize();
				if (size != null)
				{
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitleLayout.getLayoutParams();
					params.height = size.height();
					mTitleLayout.setLayoutParams(params);
					mFirstColumnWidth = size.width();
				}
			}

			mTitleLayout.addView(mTitleRow);

			// Each callback is passed to stopListener when it is not null. onScrollStop first
			// realigns the visible rows so they match before the caller hears of it.
			mTitleRow.setOnScrollStopListener(new QuoteRowOtherCellLayout.OnScrollStopListener() {
				@Override
				public void onScrollChanged(QuoteRowOtherCellLayout row, int scrollX, int scrollY)
				{
					if (stopListener != null)
						stopListener.onScrollChanged(row, scrollX, scrollY);
				}

				@Override
				public void onScrollLeftRightChanged(QuoteRowOtherCellLayout row, boolean isScrollLeft, boolean isScrollEnd)
				{
					if (stopListener != null)
						stopListener.onScrollLeftRightChanged(row, isScrollLeft, isScrollEnd);
				}

				@Override
				public void onScrollFinalFinished(QuoteRowOtherCellLayout row, int scrollX, int scrollY) {
					if (stopListener != null)
						stopListener.onScrollFinalFinished(row, scrollX, scrollY);

				}
				@Override
				public void onScrollStop(QuoteRowOtherCellLayout row, int scrollX,
						int scrollY)
				{
					fitChildScrollX(); // 使其他项对齐
					if (stopListener != null)
						stopListener.onScrollStop(row, scrollX, scrollY);
				}
			});
		}
	}

	public void addView2FooterLayout(View view)
	{
		if (mFooterCell != null)
		{
			mFooterCell.addView2FooterLayout(view);
		}
	}

	/**
	 * Inserted at index 0, above the title layout, so extra header content sits over the title
	 * row.
	 */
	public void addView2HeaderLayout(View headerView)
	{
		if ((headerView != null) && (mHeaderLayout != null))
			mHeaderLayout.addView(headerView, 0);
	}

	protected QuoteFooter createFooterView()
	{
		return new QuoteFooter(getContext());
	}

	protected LinearLayout createHeaderLayout()
	{
		return createLinearLayout();
	}

	/**
	 * 完成加载更多工具
	 */
	public void finishLoadingMore()
	{
		if (mFooterCell != null)
		{
			mFooterCell.hideFooterContentViewForResult();
		}
	}

	private int mFirstColumnWidth = 0;
	public int getFirstColumnWidth()
	{
		return mFirstColumnWidth;
	}

	public int getHeaderTop()
	{
		int top = mTitleLayout != null ? mTitleLayout.getTop() : 0;
		return top;
	}

	public FrameLayout getTitleLayout()
	{
		return mTitleLayout;
	}

	public boolean hasListHeaderLayout()
	{
		return (mHeaderLayout != null);
	}

	/**
	 * 是否每次只加载一次更多
	 */
	protected boolean isAlwaysShowingFooter()
	{
		// Gives false when there is no footer.
		return (mFooterCell != null) ? mFooterCell.isAlwaysShowing() : false;
	}

	public boolean isMovingLeftRight()
	{
		return isMoveLR;
	}

	public boolean isScrollLeftEnd()
	{
		return (mTitleRow != null) && mTitleRow.isScrollLeftEnd();
	}

	public boolean isScrollRightEnd()
	{
		return (mTitleRow != null) && mTitleRow.isScrollRightEnd();
	}

	protected void onScrollBottom(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Shows the footer before the listener runs, so the listener sees the loading state.
		showLoadingMore();

		if (mOnNewScrollListener != null)
			mOnNewScrollListener.onScrollBottom(arg0, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	protected void onScrollStop(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// A settled vertical scroll ends any horizontal-drag state.
		isMoveLR = false;
		if (mOnNewScrollListener != null)
			mOnNewScrollListener.onScrollStop(arg0, firstVisibleItem,	visibleItemCount, totalItemCount);
	}

	protected void onScrollTop(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		if (mOnNewScrollListener != null)
			mOnNewScrollListener.onScrollTop(arg0, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/**
	 * 处理左右拖动与快速滑动，左右拖动时自行消费事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The tracker gathers every event of a gesture; it is recycled on up or cancel and
		// obtained again at the next event.
		initVelocityTrackerIfNotExists();
		mVelocityTracker.addMovement(event);
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		if (action == MotionEvent.ACTION_DOWN)
		{
			beginX = x;
			isMoveLR = false;
			isActionUp = false;
		}
		else if (action == MotionEvent.ACTION_MOVE)
		{
			// dx is positive when the finger moves left, and that value is passed directly as the
			// scroll step.
			float dx = lastX - x;
			float dy = lastY - y;
			// A drag turns horizontal when this step moves more in x than in y and the total x
			// travel since down reaches the slop. It then stays horizontal for the rest of the
			// gesture.
			boolean beginMove = Math.abs(dx) > Math.abs(dy)
					&& Math.abs(x - beginX) >= touchSlop;

			if (isMoveLR || beginMove)
			{
				isMoveLR = true;
				// A duration of 0 makes the rows follow the finger at once; returning true keeps
				// ListView from scrolling vertically.
				startScroll((int) dx, 0, isActionUp);
				updateXY(x, y);
				return true;
			}
			else
			{
				isMoveLR = false;
				fitChildScrollX();
			}
		}
		else if ((action == MotionEvent.ACTION_UP)
				|| (action == MotionEvent.ACTION_CANCEL))
		{
			isActionUp = true;
			VelocityTracker vt = mVelocityTracker;
			// Velocity is in pixels per second.
			vt.computeCurrentVelocity(1000);
			final int initVelocity = (int) vt.getXVelocity();

			// Positive velocity (finger moving right) becomes a negative scroll. Example: max 8000
			// and velocity 4000 give a distance of 1250, so startScroll(-1250, 1300).
			int flingDistance = getFlingDistance(initVelocity, mMaxVelocity);
			if ((flingDistance != 0) && (initVelocity > 0))
			{
				// 快速的向右滑
				if (isMoveLR)
					startScroll(-flingDistance, 1300, isActionUp);
			}
			else if ((flingDistance != 0) && (initVelocity < 0))
			{
				// 快速的向左滑
				if (isMoveLR)
					startScroll(flingDistance, 1300, isActionUp);
			}
			else
			{
				// 慢慢的滑动
				if (isMoveLR)
				{
					// A slow release starts no fling, so rows are snapped and the stop callback is
					// called directly.
					fitChildScrollX();
					doCallScrollStopListener();
				}
			}

			if (!isMoveLR)
				fitChildScrollX();

			recycleVelocityTracker();

			// A horizontal gesture's final event is consumed, so ListView never sees it.
			if (isMoveLR)
			{
				updateXY(x, y);
				return true;
			}
		}

		updateXY(x, y);
		return super.onTouchEvent(event);
	}

	/**
	 * 获取速度对应的滚动距离
	 */
	private int getFlingDistance(int velocity, int maxVelocity)
	{
		// Below 12% of the maximum velocity there is no fling; otherwise the distance scales
		// linearly and reaches 2500 at maximum velocity.
		float scale = 1.0f * Math.abs(velocity) / maxVelocity;
		if (scale < 0.12f)
		{
			return 0;
		}
		else
		{
			return (int) (2500 * scale);
		}
	}

	/**
	 * 设置是否每次只加载一次更多
	 */
	public void setAlwaysShowingFooter(boolean alwaysShowingFooter)
	{
		if (mFooterCell != null)
			mFooterCell.setAlwaysShowing(alwaysShowingFooter);
	}

	/**
	 * 设置列表尾的样式
	 * 
	 * @param mBgColor
	 *            列表尾的背景颜色
	 * @param mContentCell
	 *            列表尾的文本内容实现接口
	 */
	public void setFooterStyle(int mBgColor, DataCell mContentCell)
	{
		if ((mFooterCell == null) || (mContentCell == null))
			return;

		// The footer takes its content as a list, here holding just the one cell.
		ArrayList<DataCell> mFootCellArray = new ArrayList<DataCell>(1);
		mFootCellArray.add(mContentCell);

		mFooterCell.handlerCell(mFootCellArray);

		// Integer.MAX_VALUE leaves the background unchanged; setFooterText always passes it.
		if (mBgColor != Integer.MAX_VALUE)
			mFooterCell.setBackground(mBgColor);
	}

	/**
	 * 设置列表尾 的文本内容
	 */
	public void setFooterText(String content)
	{
		if (mFooterCell == null)
			return;
		DataCell cell = new DataCell();

		cell.text = content;
		cell.textColor = Integer.MAX_VALUE;
		cell.textSize = 0.0F;

		setFooterStyle(Integer.MAX_VALUE, cell);
	}

	/**
	 * 设置标题头布局的背景颜色
	 */
	public void setHeaderLayoutBackground(int color)
	{
		if (mHeaderLayout != null)
			mHeaderLayout.setBackgroundColor(color);
	}

	public void setOnNewScrollListener(OnNewScrollListener l)
	{
		this.mOnNewScrollListener = l;
	}

	/**
	 * 全局滚动状态监听
	 */
	public interface OnNewScrollListener
	{
		/**
		 * currScrollY is the estimated offset; lastScrollY is the previous estimate only when the
		 * header is the first visible child, otherwise 0.
		 */
		public void onScrollChanged(int currScrollY, int lastScrollY);

		public void onScrollBottom(AbsListView arg0, int firstVisibleItem,	int visibleItemCount, int totalItemCount);
		public void onScrollStop(AbsListView arg0, int firstVisibleItem,	int visibleItemCount, int totalItemCount);
		public void onScrollTop(AbsListView arg0, int firstVisibleItem,	int visibleItemCount, int totalItemCount);
	}

	public void showLoadingMore()
	{
		if (mFooterCell != null)
		{
			mFooterCell.showFooterContentView();
			// getCount includes headers and footers, so selecting it jumps to the end and brings
			// the footer into view.
			this.setSelection(getCount());
		}
	}

	/**
	 * 判断是否嵌套在 ViewPager 中
	 */
	public boolean isNestedViewPager()
	{
		// Walks every ancestor up to the root, so a ViewPager at any depth counts, not just the
		// direct parent.
		ViewParent parent = this.getParent();
		while (parent != null)
		{
			if (parent instanceof ViewPager)
				return true;
			parent = parent.getParent();
		}
		return false;
	}

}
