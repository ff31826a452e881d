// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): the refresh layout as its listeners
// see it. j() ends a refresh; e(delay) ends a load-more after delay milliseconds.
package com.scwang.smartrefresh.layout.a;

public interface j {
    j j();

    j e(int delayed);
}
