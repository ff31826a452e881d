/*
 * Screen that hosts the rank-type-1 leaderboard fragment under a header with a transparent
 * background, a white title and an exit icon. The fragment is added once the header is set up in
 * onInitView.
 */
package invitation.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageButton;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class InvitationRankUI extends BaseActivity {

    /**
     * Launches with a bare Intent; no extras are needed because the rank type is fixed in
     * addRankFragment.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, InvitationRankUI.class));
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_invitation_rank);
    }

    @Override
    protected void onInitView() {
        // The header has an icon on the left, a text title and no right button.
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleTextView().setText(R.string.invitation_rank);
        getHeader().getTitleTextView().setTextColor(getResources().getColor(R.color.white));
        $(R.id.v5_common_header).setBackgroundColor(getResources().getColor(R.color.transparent));
        ((ImageButton) $(R.id.common_header_left_icon_btn)).setImageResource(R.drawable.common_exit_icon_selector);


        addRankFragment();
    }

    private void addRankFragment() {
        // Rank type 1 is the same key InvitationUI uses with RankLoaderCache, so both screens
        // share one loader and its cached items.
        InvitationRankFragment fragment = InvitationRankFragment.newInstance(1);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.invitation_rank_container, fragment);
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
        // state is saved. The cost is that this add can be lost if the activity is later restored
        // from that saved state.
        transaction.commitAllowingStateLoss();
    }
}
