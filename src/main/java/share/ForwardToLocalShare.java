/*
 * Turns a share into a link post in the current user's moment feed, then opens that user's moment
 * page; fillContent keeps only the title and target URL for deliver to post.
 */
package share;

import android.support.v4.app.FragmentActivity;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.ArrayList;

import moment.UserMomentUI;
import moment.data.MomentManager;

public class ForwardToLocalShare extends ShareDispatcher {

    public ForwardToLocalShare(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void fillContent(String title, String content, String imgUrl, String targetUrl) {
        text = title;
        link = targetUrl;
    }

    private String text;
    private String link;

    @Override
    protected void deliver(Object data) {
        // Posts the stored text and link with an empty list and 0, so fillContent must run first
        // or both are null.
        MomentManager.sendLinkMoment(text, link, new ArrayList(), 0);
        UserMomentUI.startUser(getActivity(), MasterManager.getMasterId());

    }
}
