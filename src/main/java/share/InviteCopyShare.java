/*
 * Builds an invite text from content plus URL and, on delivery, copies it to the clipboard on the
 * UI thread and shows a success toast.
 */
package share;

import android.support.v4.app.FragmentActivity;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.util.ClipboardHelper;

public class InviteCopyShare extends ShareDispatcher {

    private String inviteText = "";

    public InviteCopyShare(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void fillContent(String title, String content, String target, String url) {
        // Content and URL are joined with no separator; title and target are ignored.
        inviteText = content + url;
    }

    @Override
    protected void deliver(Object result) {
        // The result is ignored; only the text stored by fillContent is copied.
        Dispatcher.runOnUiThread(this::copyInviteText);
    }

    private void copyInviteText() {
        ClipboardHelper.setClipboardText(inviteText);
        AppUtils.showToast(R.string.task_invite_copy_success);
    }
}
