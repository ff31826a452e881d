/*
 * Joins a group by id on the HTTP thread, then broadcasts a message so listeners can react.
 */
package group.chat;

import android.content.Context;

import api.cpp.request.GroupRequest;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

/**
 * 群组加入管理
 */
public class GroupJoinManager {
    /**
     * 加入群聊
     */
    public static void joinGroup(Context context ,int groupId){
        AppLogger.d("GroupApplyManager","join by groupId="+groupId);
        // Both the join request and the follow-up message run on the HTTP thread, with the message
        // sent right after GroupRequest.joinGroup returns.
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                GroupRequest.joinGroup(groupId,"","");
                MessageProxy.sendMessage(40130011);
            }
        });
    }
}
