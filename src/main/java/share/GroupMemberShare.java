/*
 * Starts an invite flow for a target id fixed at construction and takes no share content. The type
 * passed to the constructor chooses a friend invite for 7 or a group invite for 8; for any other
 * value deliver does nothing.
 */
package share;

import android.support.v4.app.FragmentActivity;

import chatroom.invite.InviteController;

public class GroupMemberShare extends ShareDispatcher {
    private int targetId;
    private int inviteType;

    public GroupMemberShare(FragmentActivity activity,int targetId,int type) {
        super(activity);
        this.targetId = targetId;
        this.inviteType = type;
    }

    @Override
    public void fillContent(String title, String text, String picturePath, String url) {

    }

    @Override
    protected void deliver(Object data) {
        switch (inviteType) {
            case 7:
                InviteController.launchFriendInvite(getActivity(),targetId);
                break;
            case 8:
                InviteController.launchGroupInvite(getActivity(),targetId);

                break;
        }
    }
}
