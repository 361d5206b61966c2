/*
 * Supplies the load-more footer for a pull-to-refresh list. The library gets a view object from
 * madeLoadMoreView, calls init once to add the footer layout, then calls showNormal, showLoading
 * or showNomore as loading goes on. All three states go through one helper that sets the spinner,
 * the text and whether a tap starts loading.
 */
package com.selbenix.widget;

import android.view.View;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.ILoadMoreViewFactory;
import com.velrevia.R;

/**
 * Footer of a pull-to-refresh list: "tap to load more", a spinner while loading, or "no more".
 */
public class PtrClassicDefaultFooter implements ILoadMoreViewFactory {

    @Override
    public ILoadMoreView madeLoadMoreView() {
        return new LoadMoreView();
    }

    private static class LoadMoreView implements ILoadMoreView {
        private View mFooter;
        private View mProgress;
        private TextView mText;
        private View.OnClickListener mOnClickLoadMore;

        @Override
        public void init(FootViewAdder footViewHolder, View.OnClickListener onClickLoadMoreListener) {
            mFooter = footViewHolder.addFootView(R.layout.selui_footer_load_more);
            mProgress = mFooter.findViewById(R.id.pb_load_more);
            mText = (TextView) mFooter.findViewById(R.id.tv_load_more);
            mOnClickLoadMore = onClickLoadMoreListener;
            // init ends in the idle state, so the footer can be tapped as soon as it is added.
            showNormal();
        }

        @Override
        public void showNormal() {
            show(false, R.string.selui_load_more, mOnClickLoadMore);
        }

        @Override
        public void showNomore() {
            show(false, R.string.selui_no_more, null);
        }

        @Override
        public void showLoading() {
            show(true, R.string.selui_loading_more, null);
        }

        @Override
        public void setFooterVisibility(boolean isVisible) {
            mFooter.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        private void show(boolean loading, int textId, View.OnClickListener onClick) {
            mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
            mText.setText(textId);
            // Only the idle state passes the load listener. A null listener also makes the footer
            // unclickable, so taps do nothing while loading or after the end.
            mFooter.setOnClickListener(onClick);
            mFooter.setClickable(onClick != null);
        }
    }
}
