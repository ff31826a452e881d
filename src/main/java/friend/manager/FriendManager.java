/*
 * Keeps shared static state for the follow and fan lists: two category objects, an ordered id set
 * and an initialized flag. Callers edit the categories' lists in place when remind state changes
 * or peers are removed. changeFollow sends follow operations, but asks the user to confirm first
 * when the target is a special friend in FriendManager2. resetIdSet reseeds the id set with the
 * master id, and removeFriend keeps that set in step with the follow list.
 */
package friend.manager;

import android.content.Context;

import api.cpp.request.Friends;
import api.cpp.request.UserRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import friend.model.FriendPeerInfo;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FriendManager {
    /**
     * Insertion order is kept, so after resetIdSet the master id comes first.
     */
    private static Set<Integer> idSet = new LinkedHashSet<>();
    private static boolean initialized = false;
    private static FriendCategory followCategory = new FocusCategory();
    private static FriendCategory fansCategory = new FansCategory();

    public static FriendCategory getFocusCategory() {
        return followCategory;
    }

    public static FriendCategory getFansCategory() {
        return fansCategory;
    }

    public static void resetAll() {
        // Both categories reset and re-request only while initialized is false.
        if (!initialized){
            getFocusCategory().reset();
            getFansCategory().reset();
        }
    }

    public static void setFollowState(int id, int operation){
        List<FriendPeerInfo>list=followCategory.getFriends();
        if(list!=null){
            for (FriendPeerInfo peer:list){
                if(peer.getPeerId()==id){
                    // Operation 1 turns remind on and any other value turns it off; every matching
                    // peer is updated, not just the first.
                    peer.setRemind(operation == 1);
                }
            }
        }
    }
    public static void removeFriend(int id){
        // The id is dropped from the set even when no matching peer is found in the follow list.
        getIdSet().remove(id);
        List<FriendPeerInfo> list=followCategory.getFriends();
        if(list!=null) {
            // -1 means not found; in that case the list is left unchanged.
            int position=-1;
            for (int i=0;i<list.size();i++) {
                if(list.get(i).getPeerId()==id){
                    position=i;
                    break;
                }
            }
            if(position>=0&&position<list.size()) {
                // position is an int, so this removes by index; only the first peer with this id
                // is removed.
                list.remove(position);
            }
        }
    }
    /**
     * Uses the same first-match removal as removeFriend, but on the fan list, and it leaves the id
     * set untouched.
     */
    public static void removeFan(int id){
        List<FriendPeerInfo> list=fansCategory.getFriends();
        if(list!=null) {
            int position=-1;
            for (int i=0;i<list.size();i++) {
                if(list.get(i).getPeerId()==id){
                    position=i;
                    break;
                }
            }
            if(position>=0&&position<list.size()) {
                list.remove(position);
            }
        }
    }

    /**
     * Operation 1 is a follow. If the user is a special (black-listed) friend in FriendManager2,
     * the user must confirm first; the confirm button deletes the black-list entry before sending
     * the follow. Cancel sends nothing. All other operations are sent directly.
     */
    public static void changeFollow(Context context, int userId, int operationState, int targetType) {
        if (operationState == 1) {
            if (FriendManager2.getSpecialFriend(userId) == null) {
                UserRequest.operationFocus(userId, operationState, targetType);
            } else {
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
                builder.setTitle(R.string.common_prompt).setMessage(R.string.my_focus_black_list_tips).setPositiveButton(R.string.common_ok, (dialog, which)
                        -> {
                            // The black-list entry is deleted before the follow is sent, both
                            // inside the OK handler; cancel or a touch outside the dialog sends
                            // nothing.
                            Friends.deleteBlackList(userId);
                            UserRequest.operationFocus(userId, operationState, targetType);
                        }).setNegativeButton(R.string.common_cancel, null);
                builder.setCancelable(true);
                builder.setCanceledOnTouchOutside(true);
                builder.create().show();
            }
        } else {
            UserRequest.operationFocus(userId, operationState, targetType);
        }
    }

    public static Set<Integer> getIdSet() {
        return idSet;
    }

    public static void resetIdSet() {
        // Clearing first leaves the master id as the only element.
        idSet.clear();
        idSet.add(MasterManager.getMasterId());
    }
}
