/*
 * Builds the share row for an invite poster and, on each tap, either saves the poster locally or
 * allows a normal share. loadShareItems runs the empty onPrepareShareData and then initShare, and
 * returns the inherited items list. canShare first requires a non-empty inviteCode. That same
 * string then serves as the image path, the extend data and the source given to ImageSaver.
 */
package invitation.ui;

import android.text.TextUtils;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import preview.ImageSaver;

import share.SaveLocalShare;
import share.base.ShareItemBuilder;
import share.base.SharePresenter;
import share.item.ShareItem;
import share.item.ShareMessage;

/**
 * 生成邀请海报，分享给朋友
 */
public class InvitationPosterShareAdapter extends SharePresenter {

    private String inviteCode; // 邀请码
    private int itemWidth;

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public InvitationPosterShareAdapter(BaseActivity activity) {
        super(activity);
    }


    @Override
    public void onPrepareShareData() {
    }

    public List<ShareItem> loadShareItems() {
        onPrepareShareData();
        initShare();
        return items;
    }

    @Override
    protected List<ShareItem> buildFirstItems(ShareItemBuilder c_) {
        // The size argument is itemWidth when positive. Otherwise it is the integer resource
        // invitation_page_share_item_width, so a width left at 0 falls back to the resource value.
        return c_.addSeparator().addSpacer().withDefaults().withHeader().addSaveLocal(null).setShowLabel(false).setTextSize(itemWidth > 0 ? (float) itemWidth : getActivity().getResources().getInteger(R.integer.invitation_page_share_item_width)).build();
    }

    @Override
    protected List<ShareItem> buildSecondItems(ShareItemBuilder c_) {
        return new ArrayList<>();
    }

    @Override
    protected boolean canShare(ShareItem item, ShareMessage message) {
        // Without an invite code there is nothing to share or save, so every item is refused.
        if (TextUtils.isEmpty(inviteCode)) return false;
        getShareData().setImagePath(inviteCode);
        getShareData().setExtendData(inviteCode);
        getShareData().setMessageType(2);
        Object shareData = item.getPayload();
        // A save-local item is handled entirely here: the save runs through
        // ImageSaver.saveOnCommonThread and the success toast is shown right away. Returning false
        // keeps it from going on to a share target.
        if (shareData instanceof SaveLocalShare) {
            // 保存图片到本地
            if (!TextUtils.isEmpty(inviteCode)) {
                ImageSaver.saveOnCommonThread(AppUtils.getContext(), inviteCode, "jpg");
                AppUtils.showToast(R.string.signin_daily_signin_save_pic_success);
            }
            return false;
        }
        // Any other item may share, using the data set just above.
        return true;
    }

    @Override
    protected void onItemAdded(ShareItem item) {
    }
}
