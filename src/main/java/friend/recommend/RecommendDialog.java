/*
 * Builds an AlertDialog whose message lists the recommended users' names, one per line. The names
 * are looked up through FriendManager2 once, when the dialog is constructed. The positive button
 * passes the full id list to Friends.queryUsersByIds. Any dismissal, whichever button closed it,
 * re-enables task pops and asks TaskPopManager to show one.
 */
package friend.recommend;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import api.cpp.request.Friends;
import cn.jiubanapp.android.R;
import friend.manager.FriendManager2;
import task.manager.TaskPopManager;

/**
 * Offers the users the server recommends; confirming asks the server about them, the same
 * request that the automatic path sends. Task pops are enabled again when it closes.
 */
public class RecommendDialog extends AlertDialog {

    public RecommendDialog(Context context, List<Integer> userIds) {
        super(context);
        List<String> names = new ArrayList<>();
        for (int userId : userIds) {
            names.add(FriendManager2.getUserName(userId));
        }
        setTitle(R.string.recommend_people_say_hello_tips);
        // An empty id list gives an empty message.
        setMessage(android.text.TextUtils.join("\n", names));
        setButton(BUTTON_POSITIVE, context.getString(R.string.friends_add_friend), (dialog, which) -> Friends.queryUsersByIds(userIds));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.common_cancel), (dialog, which) -> dismiss());
        setOnDismissListener(dialog -> {
            TaskPopManager.setPopEnabled(true);
            TaskPopManager.tryShowPop();
        });
    }
}
