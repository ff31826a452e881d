/*
 * Profile host screen. The start overloads pack the user id, call module, card source and profile
 * type into an intent and log the page click. onInitView then either shows ProfileUI in the
 * fragment slot or, when the card query result is 1020028, opens ProfileBanUI and closes. Two
 * registered message codes can close the screen later for the same user, and activity results are
 * passed on to the profile fragment.
 */
package friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.WindowManager;

import api.request.CommonWebApi;
import api.request.CompletionCallback;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.device.NetworkHelper;

import common.ui.BaseActivity;
import common.ui.BaseFragment;
import common.util.UserCardManager;

import home.support.ProfileTypeMapper;

import profile.ProfileBanUI;
import profile.ProfileUI;

/**
 * 好友个人资料
 */
public class FriendHomeUI extends BaseActivity {

    BaseFragment contentFragment;
    private int userId;
    private int callModule, userCardFrom;
    private int[] messageCodes = new int[] { 40030039, 40060004 };

    /**
     * Uses the caller's class name as the page name for the profile type mapping and the click
     * log.
     */
    public static void start(Context context, int userId, int callModule,
                             int userCardFrom) {
        start(context, userId, callModule, userCardFrom, context.getClass()
                .getSimpleName());
    }

    public static void start(Context context, int userId, int callModule,
                             int userCardFrom, String pageName) {
        // 10000 is the default profile type (see ProfileTypeMapper).
        start(context, userId, callModule, userCardFrom, pageName, 10000);
    }

    public static void start(Context context, int userId, int callModule,
                             int userCardFrom, String pageName, int profileType) {
        // A null context starts nothing and logs nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FriendHomeUI.class);
        intent.putExtra("userId", userId);
        intent.putExtra("extra_call_moudle", callModule);
        intent.putExtra("userCardFrom", userCardFrom);
        ProfileTypeMapper.putProfileTypeExtra(userCardFrom, pageName, profileType, intent);
        // The card query result is read at launch, and onInitView decides from it whether the ban
        // page replaces the profile.
        intent.putExtra("extra_query_result", UserCardManager.requestCard(userId, null).getQueryResult());
        context.startActivity(intent);
        // Logged after startActivity with a null callback, so the log result is not used.
        CommonWebApi.logUserPageClick(pageName, (CompletionCallback) null);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40060004:
                // Closes only when arg1 is 0 and arg2 is the shown user; messages about other
                // users are ignored.
                if (msg.arg1 == 0 && msg.arg2 == userId) {
                    finish();
                }
                break;
            case 40030039:
                if (msg.arg2 == userId) {
                    // 1020028 is the same result onInitView checks in extra_query_result, here
                    // arriving for a profile that is already open.
                    if (msg.arg1 == 1020028) {
                        //注销跳ban
                        ProfileBanUI.start(this);
                        finish();
                    }
                }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_friend_home);
        registerMessages(messageCodes);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment exists only on the profile path; on the ban path it is null and the results
        // are not forwarded.
        if (contentFragment != null)
            contentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        setStatusBarKeyboard(false);
    }

    @Override
    protected void onInitView() {
        userId = getIntent().getIntExtra("userId", 0);
        callModule = getIntent().getIntExtra("extra_call_moudle", 0);
        // Only call modules 5 and 6 are kept; any other value, such as 25 from
        // FavoriteBaseFragment, becomes 0 before it reaches ProfileUI.
        if (callModule != 6 && callModule != 5){
            callModule = 0;
        }
        userCardFrom = getIntent().getIntExtra("userCardFrom", 1);
        int profileType = getIntent().getIntExtra("extra_profile_type", -1);
        // 如果已注销，提示页面
        if (getIntent().getIntExtra("extra_query_result", 0) == 1020028) {
            ProfileBanUI.start(this, userId);
            if (NetworkHelper.isConnected(this)) {
                // When online, the card is requested again with both options set before this
                // screen closes.
                UserCardManager.requestCardWithOptions(userId, null, true, true);
            }
            finish();
        } else {
            contentFragment = ProfileUI.newInstance(this, userId, callModule, userCardFrom, profileType);
            // commitAllowingStateLoss lets the replace go through even if the activity state was
            // already saved, instead of throwing.
            getSupportFragmentManager().beginTransaction().replace(R.id.custom_fragment, contentFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
