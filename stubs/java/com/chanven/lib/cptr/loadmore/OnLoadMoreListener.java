/* Stands in for the chanven CommonPullToRefresh library's OnLoadMoreListener. */
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
