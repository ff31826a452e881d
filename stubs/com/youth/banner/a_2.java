// Stand-in for Banner (com.youth.banner): the page transformers; a is the plain slide.
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class a_2 {
    public static final Class<? extends ViewPager.PageTransformer> a = Slide.class;

    public static class Slide implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
