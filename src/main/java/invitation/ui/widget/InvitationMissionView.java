/*
 * Rebuilds its children from scratch on each setMissions call, adding one TextView per RewardTip
 * with the text from its buildText, stacked vertically.
 */
package invitation.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import invitation.model.RewardTip;

/**
 * The missions of one invitation reward, one line each.
 */
public class InvitationMissionView extends LinearLayout {

    public InvitationMissionView(Context context) {
        this(context, null);
    }

    public InvitationMissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setMissions(List<RewardTip> missions) {
        // Clearing first keeps repeated calls from piling up old lines; an empty list leaves the
        // view empty.
        removeAllViews();
        for (RewardTip mission : missions) {
            TextView line = new TextView(getContext());
            line.setText(mission.buildText());
            addView(line);
        }
    }
}
