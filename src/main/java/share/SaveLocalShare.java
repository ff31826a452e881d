/*
 * Saves the shared image to the device: buildResult records the message's image path, and deliver
 * passes it to ImageSaver as a jpg and shows a success toast.
 */
package share;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import preview.ImageSaver;
import share.item.ShareMessage;

public class SaveLocalShare extends ShareDispatcher {

    private String picUrl;
    private String picName;

    public SaveLocalShare(String picName) {
        this.picName = picName;
    }


    @Override
    public void fillContent(String title, String content, String imgUrl, String targetUrl) {

    }

    @Override
    public Object buildResult(ShareMessage data) {
        picUrl = data.getImagePath();
        return null;
    }

    @Override
    protected void deliver(Object data) {
        // picUrl is set only in buildResult, so that must run before deliver.
        ImageSaver.saveOnCommonThread(AppUtils.getContext(), picUrl, "jpg");
        AppUtils.showToast(R.string.signin_daily_signin_save_pic_success);

    }
}
