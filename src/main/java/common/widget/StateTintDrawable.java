/*
 * Wraps one drawable as a single-layer LayerDrawable and keeps parallel lists of state sets and
 * colours, matched index for index. On every state change it tints with the colour of the first
 * matching set in insertion order, or clears the tint.
 */
package common.widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.StateSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one drawable tinted with the colour of the first state set that matches the view's state
 * (for example a bubble darkened while pressed); no match draws it untinted.
 */
public class StateTintDrawable extends LayerDrawable {

    private final List<int[]> stateSets = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();

    public StateTintDrawable(Drawable drawable) {
        super(new Drawable[]{drawable});
    }

    public void setStateColor(int[] states, int color) {
        stateSets.add(states);
        colors.add(color);
        // Reapplies the current state so the new rule shows at once instead of at the next state
        // change.
        onStateChange(getState());
    }

    @Override
    public boolean isStateful() {
        // Always stateful, so the host view passes its state changes in.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = super.onStateChange(state);
        for (int i = 0; i < stateSets.size(); i++) {
            // The first match wins, so narrower sets must be added before broader ones; an empty
            // set matches every state.
            if (StateSet.stateSetMatches(stateSets.get(i), state)) {
                // SRC_ATOP paints the colour only over the drawable's own pixels, keeping its
                // shape and transparency.
                setColorFilter(colors.get(i), PorterDuff.Mode.SRC_ATOP);
                return true;
            }
        }
        clearColorFilter();
        return changed;
    }
}
