/*
 * Maps each of three pager positions to a BeanIncomeRecordFragment whose record type is the
 * position plus one, and the titles list passed in supplies the tab labels.
 */
package shop;

import android.support.v4.app.Fragment;

import common.pager.TitledFragmentAdapter;

import java.util.List;

public class BeanIncomePageAdapter extends TitledFragmentAdapter {

    public BeanIncomePageAdapter(List<String> titles) {
        super(titles);
    }

    @Override
    public Fragment getFragment(int position) {
        // Position 0 gives type 1, 1 gives 2 and 2 gives 3, while any other position falls through
        // to null.
        switch (position) {
        case 0:
            return BeanIncomeRecordFragment.newInstance(1);
        case 1:
            return BeanIncomeRecordFragment.newInstance(2);
        case 2:
            return BeanIncomeRecordFragment.newInstance(3);
        default:
            break;
        }
        return null;
    }
}
