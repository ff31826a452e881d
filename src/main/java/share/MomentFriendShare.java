/*
 * Sends a moment as a chat message to friends picked in the friend selector, then opens a chat.
 * deliver stores the moment and starts the selector with request code 5523. The host activity must
 * forward the selector's result to onActivityResult, which sends the stored moment to each chosen
 * id, reports success and opens the chat on the UI thread. The activity is held weakly, and the
 * chat opens only while that reference still resolves.
 */
package share;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import friend.FriendSelectorUI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import message.ChatUI;
import message.manager.MessageManager;
import moment.model.MomentInfo;
import share.item.ShareMessage;

public class MomentFriendShare extends ShareDispatcher implements OnActivityResultListener {
    private WeakReference<Activity> activityRef;
    private MomentInfo moment;

    public MomentFriendShare(FragmentActivity activity, ShareListener listener) {
        super(activity,listener);
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void fillContent(String title, String text, String picturePath, String url) {
    }

    @Override
    protected void deliver(Object data) {
        MomentInfo moment =  data instanceof MomentInfo ? (MomentInfo)data : null;
        if (moment != null) {
            // Kept in a field because onActivityResult runs later and can reach the moment no
            // other way.
            this.moment = moment;
            FriendSelectorUI.FriendSelectorParams params = new FriendSelectorUI.FriendSelectorParams();
            params.topTitle = getActivity().getString(R.string.chat_room_title_friends);
            params.buttonTitle = getActivity().getString(R.string.common_confirmation);;
            params.online = false;
            params.count = 1;
            params.filterIds = new ArrayList<>();
            FriendSelectorUI.start(getActivity(),params,5523);

        } else {
            // A missing or non-MomentInfo value opens no selector and reports -2 instead of 0.
            shareListener.onShareResult(1,-2,"");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled selections are ignored, and no result is reported for
        // them.
        if (requestCode == 5523 && resultCode == Activity.RESULT_OK) {
            int userID = 0;
            int[] uids = data.getIntArrayExtra("friend_selector_userid_list");
            if (uids != null) {
                // userID ends up as the last id sent, so only that friend's chat opens; if the
                // array is null or empty it stays 0 and is still passed on.
                for (int id : uids) {
                    userID = id;
                    MessageManager.sendMomentMessage(id,moment);
                }
            }
            shareListener.onShareResult(1,0,"");
            if(activityRef.get() != null){
                // The anonymous Runnable can only capture a final local, so the loop variable is
                // copied here.
                final int finalUserID = userID;
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareToChat(finalUserID);
                    }
                });
            }

        }
    }

    private void shareToChat(int userID){
        ChatUI.startWithCalling(activityRef.get(),userID,false);
    }

    @Override
    public Object buildResult(ShareMessage message) {
        return message.getExtraData();
    }
}
