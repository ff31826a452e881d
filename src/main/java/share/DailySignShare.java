/*
 * Presents the share choices for a daily sign-in image: one row with WeChat friends and timeline,
 * QQ friends and zone, moment and save-to-local, shown in a DailySignShareDialog that holds the
 * image URL. Before each share, canShare points the share data at Fresco's disk-cache file for
 * that URL and marks it as an image message. Saving locally is done here and stops the share.
 * WeChat shares set a flag that is acted on when the dialog next reports onResumed.
 */
package share;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.BaseActivity;
import common.util.StoragePaths;

import api.request.CommonWebApi;

import java.util.List;

import moment.PictureMomentEditFragment;

import preview.ImageSaver;

import share.base.ShareItemBuilder;
import share.base.ShareView;
import share.base.SharePresenter;
import share.item.ShareItem;
import share.item.ShareMessage;

public class DailySignShare extends SharePresenter implements DailySignShareDialog.ResumeListener{

    private String imageUrl;

    private boolean pendingRefresh = false;

    public DailySignShare(BaseActivity activity, String imageUrl) {
        super(activity);
        this.imageUrl = imageUrl;
    }

    @Override
    protected List<ShareItem> buildFirstItems(ShareItemBuilder builder) {
        String photoPath = StoragePaths.getPhotosPath();
        // The file name uses the millisecond time at which the items are built.
        String path = System.currentTimeMillis() + ".jpg";

        // Each add call is followed by its icon setter, and the moment entry gets the home_moment
        // label. The trailing setters apply to the whole row: light gray text, item size 62.5, a
        // 35dp icon and 11sp text, both converted to pixels.
        return builder
                .addWechatFriends().setIcon(R.drawable.share_weichat_friends_ic_normal).addWechatTimeline().setIcon(R.drawable.share_weichat_zone_ic_normal)
                .addQQFriends().setIcon(R.drawable.share_qq_friends_ic_normal).addQQZone().setIcon(R.drawable.share_qq_zone_ic_normal)
                .addMoment().setIcon(R.drawable.share_to_moment_normal).setLastLabelRes(R.string.home_moment).addSaveLocal(photoPath + "/" + path)
                .setTextColor(Color.LTGRAY).setItemSize(62.5f).setIconSize(ViewHelper.dp2px(getActivity(), 35.0F)).setTextSize(ViewHelper.sp2px(getActivity(), 11.0F))
                .build();
    }

    @Override
    protected ShareView createDialog() {
        // The dialog receives the image URL and this presenter as its resume listener, which
        // routes onResumed back here.
        DailySignShareDialog dialog = new DailySignShareDialog();
        dialog.setImageUrl(imageUrl);
        dialog.setResumeListener(this);
        return dialog;
    }

    @Override
    protected List<ShareItem> buildSecondItems(ShareItemBuilder builder) {
        // There is no second row of items.
        return null;
    }

    @Override
    public void onResult(int shareType, int result, Object param) {
        super.onResult(shareType, result, param);
        // 6 and 7 are the shareType values that WechatSessionShare and WechatTimelineShare set.
        if(shareType == 6 || shareType == 7) {
            refresh();
        }
    }

    @Override
    protected boolean canShare(ShareItem shareItem, ShareMessage data) {
        // Without an image URL, no item can share.
        if(TextUtils.isEmpty(imageUrl)) return false;

        // The cached file path becomes both the image path and the extend data, with message type
        // 2. WechatShare.buildResult turns type 2 into an image object read from the extend data.
        String filePath = FrescoHelper.getDiskCacheFilePath(Uri.parse(imageUrl));
        getShareData().setImagePath(filePath);
        getShareData().setExtendData(filePath);
        getShareData().setMessageType(2);
        // Save-to-local stores the cached file as a jpg and shows a toast, then returns false so
        // nothing is dispatched. An empty path saves nothing but still returns false.
        if(shareItem.getPayload() instanceof SaveLocalShare){
            if (!TextUtils.isEmpty(filePath)) {
                ImageSaver.saveOnCommonThread(AppUtils.getContext(), filePath, "jpg");
                AppUtils.showToast(R.string.signin_daily_signin_save_pic_success);
            }
            return false;
        }
        // WeChat shares set pendingRefresh so that refresh runs on the dialog's next resume.
        if(shareItem.getPayload() instanceof ShareBridge.WechatFriendsCallback || shareItem.getPayload() instanceof ShareBridge.WechatTimelineCallback){
            pendingRefresh = true;
        }
        if(shareItem.getPayload() instanceof ForwardToMomentShare){
            ((ForwardToMomentShare)shareItem.getPayload()).setMinPictureCount(PictureMomentEditFragment.minPictureCount);
        }
        return true;
    }

    @Override
    protected void onItemAdded(ShareItem item) {
        // Logs the message type of every item added to the row.
        CommonWebApi.logDaySignShare(item.getMessageType());
    }

    private void refresh() {

    }

    @Override
    public void onResumed(DailySignShareDialog dailySignShareDialog) {
        // The flag is cleared after refresh, so each WeChat share triggers at most one refresh on
        // resume.
        if(pendingRefresh){
            refresh();
            pendingRefresh = false;
        }
    }
}
