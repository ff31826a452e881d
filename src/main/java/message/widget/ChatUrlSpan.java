/*
 * Chat link span: a tap opens its URL in the in-app browser with the view's context, the minimum
 * version code, the master id and that id's group-user flag.
 */
package message.widget;

import android.text.style.URLSpan;
import android.view.View;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.ui.BrowserUI;
import common.util.UserCardManager;
import common.util.VersionManager;

import home.support.ImageSaver;

public class ChatUrlSpan extends URLSpan {

    public ChatUrlSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        // The URL first passes through ImageSaver.appendFromParamIfRoom with 4 and the context
        // before it is opened.
        BrowserUI.startBrowser(widget.getContext(), ImageSaver.appendFromParamIfRoom(getURL(), 4, widget.getContext()), false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
    }
}
