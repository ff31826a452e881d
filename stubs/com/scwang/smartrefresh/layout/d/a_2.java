// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): told when the user pulls up to load more.
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.j;

public interface a_2 {
    void a(j refreshLayout);
}
