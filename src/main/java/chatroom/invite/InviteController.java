/*
 * Routes invite flows by the key_type extra. The three launch methods fill the extras, and
 * onCreate reads them into fields through onPreInitView. The switch then opens the shared member
 * selector with request code 102, 103 or 104, or for types 3 and 4 hands off to RoomInviteFriendUI
 * and finishes. onActivityResult maps the request code back to an action on the selected id array
 * and finishes in every case.
 */
package chatroom.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.manager.ChatRoomManager;
import chatroom.invite.selection.InviteSelection;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ui.BaseActivity;
import common.util.UserCardManager;

import group.GroupMemberSelectorUI;

import java.util.HashSet;

import message.manager.MessageManager;

public class InviteController extends BaseActivity {

  /**
   * Read from the intent in onPreInitView; pcmsAddr and pcmsPort are only put by launchRoomInvite
   * and default to 0 for the other launch methods.
   */
  private int roomId;
  private long pcmsAddr;
  private int pcmsPort;
  private int keyType;

  public static void launchRoomInvite(Context context, int keyType, int roomId, long pcmsAddr, int pcmsPort) {
    Intent intent = new Intent(context, InviteController.class);
    intent.putExtra("GROUP_ROOM_ID", roomId);
    intent.putExtra("group_pcms_addr", pcmsAddr);
    intent.putExtra("group_pcms_port", pcmsPort);
    intent.putExtra("key_type", keyType);
    // FLAG_ACTIVITY_NEW_TASK lets this activity be started from a Context that is not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  public static void launchGroupInvite(Context context, int roomId) {
    Intent intent = new Intent(context, InviteController.class);
    intent.putExtra("GROUP_ROOM_ID", roomId);
    intent.putExtra("key_type", 7);
    context.startActivity(intent);
  }

  public static void launchFriendInvite(Context context, int roomId) {
    Intent intent = new Intent(context, InviteController.class);
    intent.putExtra("GROUP_ROOM_ID", roomId);
    intent.putExtra("key_type", 8);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must run before the switch, because until the extras are read keyType still holds 0, which
    // matches no case.
    onPreInitView();

    switch (keyType) {
      case 7:
        openGroupInviteSelector();
        break;
      case 8:
        openFriendInviteSelector();
        break;
      case 2:
        openRoomInviteSelector();
        break;
      case 3:
      case 4:
        // Types 3 and 4 only pass the room data on to another screen, so this activity finishes at
        // once.
        RoomInviteFriendUI.start(this, keyType, roomId, pcmsAddr, pcmsPort);
        finish();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onPreInitView() {
    roomId = getIntent().getIntExtra("GROUP_ROOM_ID", 0);
    pcmsAddr = getIntent().getLongExtra("group_pcms_addr", 0);
    pcmsPort = getIntent().getIntExtra("group_pcms_port", 0);
    // A missing key_type falls back to 2, which opens the room selector.
    keyType = getIntent().getIntExtra("key_type", 2);
  }

  /**
   * The three selector methods differ only in request code; onActivityResult uses that code to
   * pick the action on the chosen ids.
   */
  private void openRoomInviteSelector() {
    GroupMemberSelectorUI.SelectorParams params = new GroupMemberSelectorUI.SelectorParams();
    params.title = getString(R.string.chat_room_member_invite);
    params.buttonText = getString(R.string.friends_right_now_invite);
    // The selector allows up to 20 picks.
    params.maxCount = 20;
    params.checkable = true;

    GroupMemberSelectorUI.start(this, params, 102);
  }

  private void openGroupInviteSelector() {
    GroupMemberSelectorUI.SelectorParams params = new GroupMemberSelectorUI.SelectorParams();
    params.title = getString(R.string.chat_room_member_invite);
    params.buttonText = getString(R.string.friends_right_now_invite);
    params.maxCount = 20;
    params.checkable = true;

    GroupMemberSelectorUI.start(this, params, 103);
  }

  private void openFriendInviteSelector() {
    GroupMemberSelectorUI.SelectorParams params = new GroupMemberSelectorUI.SelectorParams();
    params.title = getString(R.string.chat_room_member_invite);
    params.buttonText = getString(R.string.friends_right_now_invite);
    params.maxCount = 20;
    params.checkable = true;

    GroupMemberSelectorUI.start(this, params, 104);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled or failed result matches no branch but still reaches finish below.
    if (requestCode == 102 && resultCode == RESULT_OK) {
      inviteUsers(data.getIntArrayExtra("group_selector_groupid_list"));
      MessageProxy.sendEmptyMessage(40120202);
    } else if (requestCode == 103 && resultCode == RESULT_OK) {
      addMembersToGroup(data.getIntArrayExtra("group_selector_groupid_list"));
    } else if (requestCode == 104 && resultCode == RESULT_OK) {
      removeMembersFromGroup(data.getIntArrayExtra("group_selector_groupid_list"));
    }

    finish();
  }

  /**
   * Sends one interaction message to roomId per selected id; a null array, as when no id list
   * comes back, does nothing.
   */
  private void addMembersToGroup(int[] userIds) {
    if (userIds == null) {
      return;
    }

    for (int memberId : userIds) {
      MessageManager.sendInteractionMessage(roomId, memberId);
    }
  }

  /**
   * Same loop as addMembersToGroup, but sends a reaction message for each id.
   */
  private void removeMembersFromGroup(int[] userIds) {
    if (userIds == null) {
      return;
    }

    for (int memberId : userIds) {
      MessageManager.sendReactionMessage(roomId, memberId);
    }
  }

  private void inviteUsers(int[] userIds) {
    if (userIds == null) {
      return;
    }

    // Only this filtered list goes into the join request below, while the success toast is shown
    // even when the filter leaves nothing.
    int[] inviteIds = InviteSelection.filterNewIds(userIds);

    // When the mic count is exactly 4, roomInvite is sent with an empty set before the rest.
    if (ChatRoomManager.getMicCount() == 4) {
      ChatRoomRequest.roomInvite(new HashSet());
    }
    showToast(getString(R.string.friends_invite_success));

    if (inviteIds.length > 0) {
      // The card is requested by roomId with a null second argument, and its user name goes into
      // the join request together with pcmsAddr and pcmsPort.
      UserCard card = UserCardManager.requestCard(roomId, null);
      ChatRoomRequest.inviteFriendJoinRoom(roomId, card.getUserName(), pcmsAddr, pcmsPort, inviteIds);
    }
  }

  @Override
  protected boolean handleMessage(Message message) {
    return false;
  }
}
