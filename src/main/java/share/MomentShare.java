/*
 * Passes the message's extra data through as the result; on delivery, a MomentInfo opens a delete
 * confirmation for that moment, and any other value does nothing.
 */
package share;

import android.support.v4.app.FragmentActivity;

import moment.data.MomentUtils;
import moment.model.MomentInfo;

import share.item.ShareMessage;

public class MomentShare extends ShareDispatcher {
    public MomentShare(FragmentActivity fragmentActivity, ShareListener shareListener) {
        super(fragmentActivity, shareListener);
    }

    @Override
    public Object buildResult(ShareMessage data) {
        return data.getExtraData();
    }

    @Override
    protected void deliver(Object result) {
        MomentInfo momentInfo = null;
        if(result instanceof MomentInfo){
            momentInfo = (MomentInfo) result;
        }
        if(momentInfo != null)
            MomentUtils.confirmDeleteMoment(getActivity(), momentInfo);
    }

    @Override
    public void fillContent(String title, String content, String target, String url) {

    }
}
