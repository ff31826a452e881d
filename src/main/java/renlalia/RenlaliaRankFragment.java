/*
 * Builds one equal-width TextView tab for each rank type in the arguments and shows a
 * RenlaliaRankItemFragment for the selected type in a child container. A click reads the tab's
 * index from its tag and calls select. select ignores the index that is already selected;
 * otherwise it marks that tab and replaces the child fragment.
 */
package renlalia;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import common.ui.BaseFragment;

/**
 * One rank page (charm or wealth): a row of tabs, one per rank type (day, week, total), over the
 * RenlaliaRankItemFragment of the selected type.
 */
public class RenlaliaRankFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_RANK_TYPES = "rank_types";
    /**
     * Titles by tab position; any tab past the third reuses the last title.
     */
    private static final int[] TAB_TITLES = {R.string.rank_tab_day, R.string.rank_tab_week, R.string.rank_tab_total};

    private int[] rankTypes;
    private LinearLayout tabRow;
    /**
     * -1 means nothing is selected yet, so the first select(0) is never skipped as a repeat.
     */
    private int selected = -1;

    public static RenlaliaRankFragment newInstance(int[] rankTypes) {
        RenlaliaRankFragment fragment = new RenlaliaRankFragment();
        Bundle args = new Bundle();
        args.putIntArray(ARG_RANK_TYPES, rankTypes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rankTypes = getArguments().getIntArray(ARG_RANK_TYPES);
        View view = inflater.inflate(R.layout.fragment_renlalia_rank, container, false);
        tabRow = view.findViewById(R.id.renlalia_rank_tabs);
        for (int i = 0; i < rankTypes.length; i++) {
            TextView tab = new TextView(getActivity());
            // Math.min clamps the title index, so with four rank types the fourth tab also gets
            // the total title.
            tab.setText(TAB_TITLES[Math.min(i, TAB_TITLES.length - 1)]);
            tab.setGravity(Gravity.CENTER);
            // The tag holds the index into rankTypes that onClick passes to select.
            tab.setTag(i);
            tab.setOnClickListener(this);
            // Width 0 with weight 1 splits the row evenly among all the tabs.
            tabRow.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // rankTypes must have at least one entry, or rankTypes[0] in select throws.
        select(0);
        return view;
    }

    @Override
    public void onClick(View v) {
        select((Integer) v.getTag());
    }

    private void select(int index) {
        if (index == selected) {
            return;
        }
        selected = index;
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            tabRow.getChildAt(i).setSelected(i == index);
        }
        // A new item fragment instance replaces the old one on every switch.
        // commitAllowingStateLoss lets the switch go through even after the state was saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.renlalia_rank_container, RenlaliaRankItemFragment.newInstance(rankTypes[index]))
                .commitAllowingStateLoss();
    }
}
