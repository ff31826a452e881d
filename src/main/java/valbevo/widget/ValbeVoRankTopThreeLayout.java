/*
 * Top-three rank layout from RankTopThreeLayout typed to RankRecord, adding only a context
 * constructor.
 */
package valbevo.widget;

import android.content.Context;

import common.widget.RankTopThreeLayout;

import valbevo.model.RankRecord;

/**
 * 猜喵萌排行中  前三名
 */
public class ValbeVoRankTopThreeLayout extends RankTopThreeLayout<RankRecord> {

    public ValbeVoRankTopThreeLayout(Context context) {
        super(context);
    }

}
