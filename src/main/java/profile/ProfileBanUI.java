/*
 * Shows a profile screen with only a header for a given user id. When that id is another user who
 * is a normal friend, a right header icon opens that user's ban settings through UserBanHelper.
 * The screen closes itself when message 40060004 reports success for the same id.
 */
package profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.ui.UserBanHelper;

import friend.manager.FriendManager2;

public class ProfileBanUI extends BaseActivity {
    private int jumpUserId;

    private int[] messageIds = {
            40060004
    };

    public static void start(Context from){
         // Without an id, 0 is passed, which keeps the right header button hidden.
         start(from,0);
    }

    public static void start(Context from,int jumpUserId){
        Intent intent = new Intent(from,ProfileBanUI.class);
        intent.putExtra("jump_user_id",jumpUserId);
        from.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message message) {
        switch (message.what){
            case 40060004:
                // Finishes only when arg1 is 0 and arg2 equals jumpUserId; until onInitView reads
                // the extra, jumpUserId is 0.
                if(message.arg1 == 0 && message.arg2 == jumpUserId){
                    finish();
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        registerMessages(messageIds);
        setContentView(R.layout.ui_profile_ban);
    }


    @Override
    protected void onInitView() {
        super.initHeader(HeaderMode.ICON,HeaderMode.TEXT,HeaderMode.ICON);
        getHeader().getTitleText().setText(R.string.profile_other_profile);

        jumpUserId = getIntent().getIntExtra("jump_user_id",0);
        // The button is shown only for a positive id that is not the signed-in user and is a
        // normal friend; otherwise it is hidden.
        if(jumpUserId > 0 && !MasterManager.isMaster(jumpUserId) && FriendManager2.isNormalFriend(jumpUserId)){
            getHeader().getRightIconButton().setVisibility(View.VISIBLE);
            getHeader().getRightIconButton().setImageResource(R.drawable.dynamic_details);
        }else {
            getHeader().getRightIconButton().setVisibility(View.GONE);
        }
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        UserBanHelper.openBanSettings(this,jumpUserId);
    }
}
