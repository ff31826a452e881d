// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): told when the user pulls down to refresh.
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.j;

public interface c_2 {
    void a(j refreshLayout);
}
