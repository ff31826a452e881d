/*
 * Implements every ViewPager page-change callback as an empty method, so subclasses override only
 * the callbacks they need.
 */
package cn.velmeria.lmkit.ui;

import android.support.v4.view.ViewPager;

public class SimplePageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }
}
