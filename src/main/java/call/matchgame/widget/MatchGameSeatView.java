/*
 * Seat layout with one big role view and five little role views, all reachable by a single index
 * through getRole. initViews inflates the layout, sets a minimum size, looks up the role views and
 * resets them all so a new seat starts empty.
 */
package call.matchgame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

public class MatchGameSeatView extends RelativeLayout {
    private LittleRoleView[] littleRoleViews;
    private BigRoleView bigRoleView;

    private int[] likeMeIds = {R.id.like_me_1, R.id.like_me_2, R.id.like_me_3, R.id.like_me_4, R.id.like_me_5};

    public MatchGameSeatView(Context context) {
        super(context);
        initViews();
    }

    public MatchGameSeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_match_game_seat, this, true);
        setMinimumWidth(ViewHelper.dp2px(getContext(), 180.2f));
        setMinimumHeight(ViewHelper.dp2px(getContext(), 138f));
        bigRoleView = findViewById(R.id.role);

        // The array size matches likeMeIds, and the ids fill it in order.
        littleRoleViews = new LittleRoleView[5];
        for (int i = 0; i < likeMeIds.length; i++) {
            littleRoleViews[i] = findViewById(likeMeIds[i]);
        }

        // Lets child views draw outside this seat's bounds.
        setClipChildren(false);

        reset();
    }

    public RoleView getRole(int index) {
        // Index 0 returns the big role and 1 to 5 map to littleRoleViews[0..4], so getRole(3)
        // gives the like_me_3 view. Any other index returns null.
        if (index >= 0 && index <= 5) {
            return index == 0 ? bigRoleView : littleRoleViews[index - 1];
        }
        return null;
    }

    public void reset() {
        bigRoleView.reset();
        for (LittleRoleView littleRoleView : littleRoleViews) {
            littleRoleView.reset();
        }
    }
}
