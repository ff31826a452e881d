/*
 * Maps the three tabs of the wallet trade record pager to WalletTradeRecordFragment instances with
 * record types 1, 2 and 3, and the titles list supplies the tab labels.
 */
package shop;

import android.support.v4.app.Fragment;

import common.pager.TitledFragmentAdapter;

import java.util.List;

public class WalletTradePageAdapter extends TitledFragmentAdapter {


    public WalletTradePageAdapter(List<String> titles) {
        super(titles);
    }

    @Override
    public Fragment getFragment(int position) {
        // The type is the position plus one, and positions outside 0 to 2 yield null.
        switch (position) {
            case 0:
                return WalletTradeRecordFragment.newInstance(1);
            case 1:
                return WalletTradeRecordFragment.newInstance(2);
            case 2:
                return WalletTradeRecordFragment.newInstance(3);
            default:
                break;
        }
        return null;
    }
}
