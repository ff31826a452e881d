/*
 * Builds the board fragment for each of three tabs. Index 0 is rank 4 with the single date type 4,
 * and indexes 1 and 2 are ranks 1 and 3 with date types 1, 2 and 3. Any other index gets null.
 */
package werewolf.rank;

import android.support.v4.app.Fragment;

import common.pager.TitledFragmentAdapter;

import java.util.List;

public class WerewolfRankTabAdapter extends TitledFragmentAdapter {
	private final int[] tabTypes = new int[]{1, 2, 3};

    public WerewolfRankTabAdapter(List<String> titles) {
        super(titles);
    }
    @Override
    public Fragment getFragment(int index) {
        switch (index) {
            case 0:
                return WerewolfRankFragment.newInstance(4, 4);
            case 1:
                return WerewolfRankFragment.newInstance(1, tabTypes);
            case 2:
                return WerewolfRankFragment.newInstance(3, tabTypes);
        }
        return null;
    }
}
