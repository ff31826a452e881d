/*
 * Opens the moment editor for a moment carried in a share message's extra data, then reports the
 * outcome to the listener. buildResult hands that extra data to deliver, which checks its type.
 * fillContent stores nothing, because the editor takes its content from the moment itself.
 */
package share;

import android.support.v4.app.FragmentActivity;

import moment.MomentEditUI;
import moment.model.MomentInfo;
import share.item.ShareMessage;

public class ForwardToChatShare extends ShareDispatcher {
    public ForwardToChatShare(FragmentActivity activity, ShareListener listener) {
        super(activity,listener);
    }

    @Override
    public void fillContent(String title, String text, String picturePath, String url) {

    }

    @Override
    protected void deliver(Object data) {
        // Null or any value that is not a MomentInfo counts as missing, so no editor opens and the
        // listener gets -2 instead of 0.
        MomentInfo moment = data instanceof MomentInfo ? (MomentInfo)data : null;
        if (moment != null){
            MomentEditUI.startWithMoment(activity,moment);
            shareListener.onShareResult(11,0,"");
        } else {
            shareListener.onShareResult(11,-2,"");
        }
    }

    @Override
    public Object buildResult(ShareMessage message) {
        return message.getExtraData();
    }
}
