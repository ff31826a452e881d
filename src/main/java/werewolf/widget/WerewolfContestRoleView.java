/*
 * Shows the role cards that can be contested in a two-column table, along with a countdown.
 * showRoleCards rebuilds the table. bindRoleCard fills each card and records it by role type in
 * cardViewsById, so setRoleCardNotAvail can later disable a single card. Clicks on contest buttons
 * come back to this view, which reads the RoleConfig from the button's tag and passes it to the
 * registered listener.
 */
package werewolf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.widget.CountdownTextView;

import java.util.List;

import werewolf.model.RoleConfig;

public class WerewolfContestRoleView extends FrameLayout implements View.OnClickListener {
    private CountdownTextView countdownView;
    private TableLayout roleCardTable;

    /**
     * Gets the RoleConfig of a clicked card. While it is null, clicks are ignored.
     */
    private OnContestCardClickListener contestClickListener;

    public WerewolfContestRoleView(Context context) {
        this(context, null);
    }

    /**
     * Maps each role type to its card view. Entries are only overwritten, never cleared, so a
     * later card with the same type replaces the earlier one.
     */
    private SparseArray<View> cardViewsById;
    public WerewolfContestRoleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.layout_werewolf_contest_role, this);

        countdownView = findViewById(R.id.tv_countdown);
        roleCardTable = findViewById(R.id.tl_role_cards);
        cardViewsById = new SparseArray<>();
    }

    public void showRoleCards(int remainTime, List<RoleConfig> roles) {
        // A null or empty list returns early, leaving the previous cards and countdown unchanged.
        if (roles == null || roles.size() == 0) {
            return;
        }
        roleCardTable.removeAllViews();
        // With an odd count, the first role is removed from the caller's list and given its own
        // row spanning both columns. Example: with 5 roles, one card sits alone, then the other 4
        // fill two rows of two.
        if (roles.size() % 2 != 0) {
            RoleConfig roleConfig = roles.remove(0);
            TableRow roleRow = new TableRow(getContext());
            View roleCardView = LayoutInflater.from(getContext()).inflate(R.layout.item_werewolf_role_card, roleRow, false);
            TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) roleCardView.getLayoutParams();
            layoutParams.span = 2;
            roleCardView.setLayoutParams(layoutParams);
            bindRoleCard(roleCardView, roleConfig);
            roleRow.addView(roleCardView);
            roleCardTable.addView(roleRow);
        }
        // The first two-card row is added before the loop, so an even count never creates an empty
        // row.
        TableRow roleRow = new TableRow(getContext());
        roleCardTable.addView(roleRow);
        int rowCardCount = 0;
        for (RoleConfig role : roles) {
            // two cards per row
            if (rowCardCount == 2) {
                rowCardCount = 0;
                roleRow = new TableRow(getContext());
                roleCardTable.addView(roleRow);
            }
            // The counter rises after the row check, so the third card goes into a new row.
            rowCardCount++;

            View roleCardView = LayoutInflater.from(getContext()).inflate(R.layout.item_werewolf_role_card, roleRow, false);
            bindRoleCard(roleCardView, role);
            roleRow.addView(roleCardView);
        }

        countdownView.setCountdown(remainTime);
    }

    private void bindRoleCard(View roleCardView, RoleConfig roleConfig) {
        // The value from getLevel is used as the image resource id.
        cardViewsById.put(roleConfig.getRoleType(), roleCardView);

        ((ImageView) roleCardView.findViewById(R.id.iv_role_image)).setImageResource(roleConfig.getLevel());

        ((TextView) roleCardView.findViewById(R.id.tv_coin)).setText(String.valueOf(roleConfig.getGold()));

        TextView contestButton = (TextView) roleCardView.findViewById(R.id.btn_contest);
        // State 1 makes the button clickable and tags it with its config for onClick. State 2
        // disables it. Any other state keeps the button as the layout inflated it, with no
        // listener.
        switch (roleConfig.getState()) {
            case 1:
                contestButton.setText(R.string.werewolf_contest);
                contestButton.setEnabled(true);
                contestButton.setOnClickListener(this);
                contestButton.setTag(roleConfig);
                break;
            case 2:
                contestButton.setText(R.string.werewolf_contest_not_avail);
                contestButton.setEnabled(false);
                break;
        }
    }

    /**
     * Role types without a card are ignored.
     */
    public void setRoleCardNotAvail(int roleType) {
        View cardView = cardViewsById.get(roleType);
        if (cardView != null) {
            TextView contestButton = (TextView) cardView.findViewById(R.id.btn_contest);
            contestButton.setEnabled(false);
            contestButton.setText(R.string.werewolf_contest_not_avail);
        }
    }

    public long getRemain() {
        // Converts to whole seconds by integer division, so 4999 becomes 4.
        return countdownView.getRemain() / 1000;
    }

    public void setOnContestCardClickListener(OnContestCardClickListener onContestCardClickListener) {
        this.contestClickListener = onContestCardClickListener;
    }

    @Override
    public void onClick(View view) {
        // Only state-1 buttons carry this listener, and each of them has its RoleConfig set as its
        // tag.
        RoleConfig roleConfig = (RoleConfig) view.getTag();
        if (contestClickListener != null) {
            contestClickListener.onContestCardClick(roleConfig);
        }
    }

    public interface OnContestCardClickListener {
        void onContestCardClick(RoleConfig roleConfig);
    }
}
