/* Stands in for the chanven CommonPullToRefresh library's ILoadMoreViewFactory: makes the footer that
 * PtrFrameLayout adds below its list and switches between its states. */
package com.chanven.lib.cptr.loadmore;

import android.view.View;

public interface ILoadMoreViewFactory {

    ILoadMoreView madeLoadMoreView();

    interface ILoadMoreView {
        /** Adds the footer through the adder; a click on it should go to onClickLoadMoreListener. */
        void init(FootViewAdder footViewHolder, View.OnClickListener onClickLoadMoreListener);

        void showNormal();

        void showNomore();

        void showLoading();

        void setFooterVisibility(boolean isVisible);
    }

    interface FootViewAdder {
        View addFootView(View view);

        View addFootView(int layoutId);
    }
}
