/* Stands in for the chanven CommonPullToRefresh library's PtrFrameLayout: one content view (a list)
 * with a header above it. Pulling the content down past the header's height and letting go, or
 * autoRefresh, starts a refresh (PtrDefaultHandler.onRefreshBegin) that lasts until refreshComplete.
 * With load-more on, reaching the end of the list or tapping its footer calls
 * OnLoadMoreListener.loadMore, once, until loadMoreComplete. */
package com.chanven.lib.cptr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.chanven.lib.cptr.loadmore.ILoadMoreViewFactory;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrFrameLayout extends ViewGroup {
    protected static final int STATE_RESET = 0, STATE_PULL = 1, STATE_RELEASE = 2, STATE_REFRESHING = 3, STATE_COMPLETE = 4;
    /**
     * The resistance is fixed at 1.7 in this stub, while the library lets it be set through the
     * ptr_resistance attribute or setResistance.
     */
    private static final float RESISTANCE = 1.7f;

    private View mHeader;
    private View mContent;
    private PtrDefaultHandler mPtrHandler;
    private int mOffset;
    private int mState = STATE_RESET;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY, mLastY;
    private final int mTouchSlop;
    private ValueAnimator mScroller;

    private ILoadMoreViewFactory mFooterFactory;
    private ILoadMoreViewFactory.ILoadMoreView mFooter;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mLoadMoreEnable;
    private boolean mLoadingMore;
    private boolean mHasMore = true;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub ignores the XML attributes, so the header, content, durations and ratios can't be
     * set from layout as in the library; the content is whichever child is not the header.
     */
    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        addView(header);
    }

    public void setPtrHandler(PtrDefaultHandler handler) {
        mPtrHandler = handler;
    }

    private View getContentView() {
        if (mContent == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != mHeader) {
                    mContent = getChildAt(i);
                    break;
                }
            }
        }
        return mContent;
    }

    private int headerHeight() {
        return mHeader == null ? 0 : mHeader.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeader != null) {
            measureChild(mHeader, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        View content = getContentView();
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mOffset;
        if (mHeader != null) {
            mHeader.layout(left, top - headerHeight(), left + mHeader.getMeasuredWidth(), top);
        }
        View content = getContentView();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        View content = getContentView();
        if (!isEnabled() || content == null || mHeader == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = e.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = e.getY();
                float dy = y - mLastY;
                mLastY = y;
                if (!mDragging && !mRefreshing && y - mDownY > mTouchSlop && mPtrHandler != null
                        && mPtrHandler.checkCanDoRefresh(this, content, mHeader)) {
                    mDragging = true;
                    if (mScroller != null) {
                        mScroller.cancel();
                    }
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    moveTo(Math.max(0, mOffset + Math.round(dy / RESISTANCE)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // A refresh starts once the offset reaches exactly the header's height,
                    // whereas the library by default asks for 1.2 times that height and can also
                    // start the refresh on reaching it, without a release.
                    if (mOffset >= headerHeight()) {
                        startRefresh(true);
                    } else {
                        animateTo(0, null);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private void moveTo(int offset) {
        mOffset = offset;
        if (!mRefreshing && mState != STATE_COMPLETE) {
            setState(offset == 0 ? STATE_RESET : offset >= headerHeight() ? STATE_RELEASE : STATE_PULL);
        }
        requestLayout();
    }

    private void animateTo(int offset, final Runnable end) {
        if (mScroller != null) {
            mScroller.cancel();
        }
        // Every animation takes a fixed 200 ms here, while the library has separate, settable
        // durations for closing the header and for going back to the refreshing position.
        mScroller = ValueAnimator.ofInt(mOffset, offset).setDuration(200);
        mScroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        if (end != null) {
            mScroller.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    end.run();
                }
            });
        }
        mScroller.start();
    }

    private void setState(int state) {
        if (mState != state) {
            mState = state;
            onUIState(state);
        }
    }

    /** The header follows the pull through this. */
    protected void onUIState(int state) {
    }

    private void startRefresh(boolean atOnce) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        setState(STATE_REFRESHING);
        Runnable begin = new Runnable() {
            @Override
            public void run() {
                if (mRefreshing && mPtrHandler != null) {
                    mPtrHandler.onRefreshBegin(PtrFrameLayout.this);
                }
            }
        };
        animateTo(headerHeight(), atOnce ? null : begin);
        if (atOnce) {
            begin.run();
        }
    }

    public void autoRefresh(boolean atOnce) {
        startRefresh(atOnce);
    }

    public void refreshComplete() {
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        setState(STATE_COMPLETE);
        animateTo(0, new Runnable() {
            @Override
            public void run() {
                if (!mRefreshing) {
                    setState(STATE_RESET);
                }
            }
        });
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setFooterView(ILoadMoreViewFactory factory) {
        mFooterFactory = factory;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        if (enable && mFooter == null) {
            attachFooter();
        }
        if (mFooter != null) {
            mFooter.setFooterVisibility(enable);
        }
    }

    public boolean isLoadMoreEnable() {
        return mLoadMoreEnable;
    }

    private void attachFooter() {
        // Load-more works only with a ListView in this stub; the library also handles GridView and
        // RecyclerView content.
        if (!(getContentView() instanceof ListView)) {
            return;
        }
        final ListView list = (ListView) getContentView();
        if (mFooterFactory != null) {
            mFooter = mFooterFactory.madeLoadMoreView();
            mFooter.init(new ILoadMoreViewFactory.FootViewAdder() {
                @Override
                public View addFootView(View view) {
                    list.addFooterView(view);
                    return view;
                }

                @Override
                public View addFootView(int layoutId) {
                    return addFootView(LayoutInflater.from(getContext()).inflate(layoutId, list, false));
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    startLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void startLoadMore() {
        if (!mLoadMoreEnable || mLoadingMore || !mHasMore || mRefreshing || mOnLoadMoreListener == null) {
            return;
        }
        mLoadingMore = true;
        if (mFooter != null) {
            mFooter.showLoading();
        }
        mOnLoadMoreListener.loadMore();
    }

    public void loadMoreComplete(boolean hasMore) {
        mLoadingMore = false;
        mHasMore = hasMore;
        if (mFooter != null) {
            if (hasMore) {
                mFooter.showNormal();
            } else {
                mFooter.showNomore();
            }
        }
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }
}
