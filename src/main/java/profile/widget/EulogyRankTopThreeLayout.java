/*
 * Specializes RankTopThreeLayout for ColorGroup.ColorValue items, adding only a context
 * constructor.
 */
package profile.widget;

import android.content.Context;

import common.widget.RankTopThreeLayout;

import profile.label2.ColorGroup;

public class EulogyRankTopThreeLayout extends RankTopThreeLayout<ColorGroup.ColorValue> {

    public EulogyRankTopThreeLayout(Context context) {
        super(context);
    }
}
