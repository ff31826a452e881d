/*
 * Starts the picture-moment editor with a single image and a caption taken from a share message.
 * buildResult returns null after copying the title and image path into fields through fillContent.
 * deliver ignores its argument and relies on those fields, so fillContent must run first.
 * setPrivacy has to be called before deliver for its value to reach the editor.
 */
package share;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.util.ArrayList;

import moment.MomentEditUI;
import moment.PictureMomentEditFragment;
import share.item.ShareMessage;

public class ForwardToMomentShare extends ShareDispatcher {
    private String imagePath;
    private String content;
    private int privacy = 0;
    private int minPictureCount;

    public ForwardToMomentShare(FragmentActivity activity, ShareListener listener) {
        super(activity,listener);
    }

    @Override
    public void fillContent(String title, String text, String picturePath, String url) {
        // The title, not the text argument, becomes the moment's caption.
        content = title;
        imagePath = picturePath;
    }

    @Override
    public Object buildResult(ShareMessage message) {
        fillContent(message.getTitle(),message.getContent(),message.getImagePath(),message.getTargetUrl());
        return null;
    }

    public void setPrivacy(int privacy){
        this.privacy = privacy;
    }


    public void setMinPictureCount(int minPictureCount) {
        this.minPictureCount = minPictureCount;
    }

    @Override
    protected void deliver(Object data) {
        // Without an image path no editor opens and the listener gets -2 instead of 0.
        if (!TextUtils.isEmpty(imagePath)) {
            ArrayList<String> list = new ArrayList<>();
            list.add(imagePath);
            // The one path is wrapped in a list, and the editor gets the editor class's maximum
            // picture count along with the stored caption and privacy.
            MomentEditUI.startWithPictures(activity,list,0,PictureMomentEditFragment.maxPictureCount,
                    1,content,privacy);
            shareListener.onShareResult(11,0,"");
        } else {
            shareListener.onShareResult(11,-2,"");
        }
    }
}
