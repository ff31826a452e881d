/*
 * Lets the user pick who can see a moment from five options and returns the choice through the
 * result code, 56565 plus the chosen constant. On open, the current option's check view is shown;
 * tapping any option commits it at once. Public, friends-only and private finish straight away.
 * The two list-based options open a friend selector, and only a non-empty selection from it
 * finishes this screen with the friend ids attached. The previous friend list is preselected only
 * when the same option as last time is chosen again.
 */
package moment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.FriendSelectorUI;

import java.util.ArrayList;

/**
 * 朋友圈公开权限控制
 */
public class MomentPowerSelectUI extends BaseActivity implements View.OnClickListener {

    private View mPublicOption, mFriendOption, mPrivateOption, mPartOption, mMaskOption;
    private View mPublicSelectView, mOnlyFriendSelectView, mPrivateSelectView, mPartSelectView, mMaskSelectView;
    /**
     * Friend ids for the list-based options, filled from the intent and replaced by the selector's
     * result.
     */
    private ArrayList<Integer> mFriends = new ArrayList<>();
    private int mCurrentPower = POWER_PUBLIC;
    /**
     * The option the caller last used; -1 when none was given, which equals no option, so the
     * selector then starts empty.
     */
    private int mLastPower = -1;
    /**
     * These values are added to 56565 to form result codes, so PUBLIC through MASK give 56565 to
     * 56569 and must stay distinct.
     */
    public static final int POWER_PUBLIC = 0;
    public static final int POWER_FRIEND = 1;
    public static final int POWER_PRIVATE = 2;
    public static final int POWER_PART = 3;
    public static final int POWER_MASK = 4;

    /**
     * 56565 serves as the request code here, as the base of the result code, and as the friend
     * selector's request code.
     */
    public static void start(Activity context, int curPower, ArrayList<Integer> friends, int lastPower) {
        Intent intent = new Intent(context, MomentPowerSelectUI.class);
        intent.putExtra("power", curPower);
        intent.putIntegerArrayListExtra("args_friends", friends);
        intent.putExtra("last_power", lastPower);
        context.startActivityForResult(intent, 56565);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_moment_power_select);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onPreInitView() {
        // A missing "power" extra falls back to POWER_PUBLIC.
        mCurrentPower = getIntent().getIntExtra("power", POWER_PUBLIC);
        // The caller's list replaces the empty default and is what the selector preselects.
        mFriends = getIntent().getIntegerArrayListExtra("args_friends");
        mLastPower = getIntent().getIntExtra("last_power", -1);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.moment_who_can_see);

        mPublicOption = findViewById(R.id.moment_public);
        mFriendOption = findViewById(R.id.moment_only_friend);
        mPrivateOption = findViewById(R.id.moment_private);
        mPartOption = findViewById(R.id.moment_part);
        mMaskOption = findViewById(R.id.moment_mask);

        mPublicSelectView = findViewById(R.id.moment_public_select);
        mOnlyFriendSelectView = findViewById(R.id.moment_only_friend_select);
        mPrivateSelectView = findViewById(R.id.moment_private_select);
        mPartSelectView = findViewById(R.id.moment_part_select);
        mMaskSelectView = findViewById(R.id.moment_mask_select);

        mPublicOption.setOnClickListener(this);
        mFriendOption.setOnClickListener(this);
        mPrivateOption.setOnClickListener(this);
        mPartOption.setOnClickListener(this);
        mMaskOption.setOnClickListener(this);

        onShowSelect(true);
    }

    private void onShowSelect(boolean isShow) {
        // With isShow true only the current option's check view is made visible; with false the
        // choice is committed. A value outside the five constants matches no case and does
        // nothing.
        switch (mCurrentPower) {
            case POWER_PUBLIC:
                if (isShow) {
                    mPublicSelectView.setVisibility(View.VISIBLE);
                } else {
                    // The result code alone encodes the choice, e.g. POWER_PRIVATE gives 56567; no
                    // intent data is sent.
                    setResult(56565 + mCurrentPower);
                    finish();
                }
                break;
            case POWER_FRIEND:
                if (isShow) {
                    mOnlyFriendSelectView.setVisibility(View.VISIBLE);
                } else {
                    setResult(56565 + mCurrentPower);
                    finish();
                }
                break;
            case POWER_PRIVATE:
                if (isShow) {
                    mPrivateSelectView.setVisibility(View.VISIBLE);
                } else {
                    setResult(56565 + mCurrentPower);
                    finish();
                }
                break;
            case POWER_PART:
                if (isShow) {
                    mPartSelectView.setVisibility(View.VISIBLE);
                } else {
                    // List-based options defer finishing until the selector returns.
                    openFriendSelector();
                }
                break;
            case POWER_MASK:
                if (isShow) {
                    mMaskSelectView.setVisibility(View.VISIBLE);
                } else {
                    openFriendSelector();
                }
                break;
        }
    }

    @Override
    public void onHeaderLeftButtonClick(View button) {
        // Leaving through the header sends RESULT_CANCELED, so no option code reaches the caller.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onHeaderRightButtonClick(View button) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moment_public:
                mCurrentPower = POWER_PUBLIC;
                break;
            case R.id.moment_only_friend:
                mCurrentPower = POWER_FRIEND;
                break;
            case R.id.moment_private:
                mCurrentPower = POWER_PRIVATE;
                break;
            case R.id.moment_part:
                mCurrentPower = POWER_PART;
                break;
            case R.id.moment_mask:
                mCurrentPower = POWER_MASK;
                break;
        }
        // Every tap commits immediately, so check views shown earlier are never reset.
        onShowSelect(false);
    }

    private void openFriendSelector() {

        FriendSelectorUI.FriendSelectorParams params = new FriendSelectorUI.FriendSelectorParams();
        params.topTitle = getString(R.string.moment_power_select_friend);
        params.buttonTitle = getString(R.string.common_done);
        params.online = false;
        params.classify = false;
        params.count = -1;
        params.filterIds = new ArrayList<>();
        // With last option PART, tapping PART again reuses mFriends, while tapping MASK starts
        // empty.
        params.selectedIds = mCurrentPower == mLastPower ? mFriends : new ArrayList<>();
        params.netState = false;
        FriendSelectorUI.start(this, params, 56565);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the friend selector is handled; a cancel keeps this screen
        // open.
        if (resultCode == RESULT_OK && requestCode == 56565) {
            final int[] selectIds = data.getIntArrayExtra("friend_selector_userid_list");
            // An empty selection also leaves the screen open and the list untouched.
            if (selectIds != null && selectIds.length > 0) {
                mFriends.clear();
                for (int i = 0; i < selectIds.length; i++) {
                    mFriends.add(selectIds[i]);
                }

                AppLogger.d("ceshi-UI", mFriends.toString());

                Intent intent = new Intent();
                intent.putIntegerArrayListExtra("args_friends", mFriends);
                // For POWER_PART this returns 56568 with the ids under args_friends, the same key
                // the caller sent them in.
                this.setResult(56565 + mCurrentPower, intent);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
