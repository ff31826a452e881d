/*
 * Shares a moment through the share presenter. onPrepareShareData fills the presenter's
 * ShareMessage from the moment: it picks image and audio attachments, builds the moment share URL,
 * chooses a thumbnail from cached images or the app icon, and marks audio moments with message
 * type 4 and the audio URL. The moment's state decides which items the two rows offer. onResult
 * records a successful share and unregisters the handler.
 */
package share;

import android.text.TextUtils;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import api.request.MomentApi;
import common.ui.BaseActivity;
import moment.data.MomentManager;
import moment.data.MomentUtils;
import moment.manager.MomentImageLoader;
import moment.model.AttachInfo;
import moment.model.MomentInfo;
import share.base.ShareItemBuilder;
import share.base.SharePresenter;
import share.item.ShareItem;
import share.item.ShareMessage;

import java.util.List;

public class MomentShare2 extends SharePresenter {
    private MomentInfo momentItem;

    public MomentShare2(BaseActivity activity, MomentInfo item) {
        super(activity);
        momentItem = item;
    }


    @Override
    public void onPrepareShareData() {
        ShareMessage shareMessage = getShareData();

        List< AttachInfo > childItems = momentItem.getAttachList().getAttachments();
        try {
            AttachInfo imgAttach = null;
            AttachInfo audioAttach = null;
            // Keeps the last match of each kind: types 3 and 8 count as images and type 4 as
            // audio.
            for (AttachInfo childItem : childItems) {
                if (childItem.getAttachType() == 3 || childItem.getAttachType() == 8) {
                    imgAttach = childItem;
                } else if (childItem.getAttachType() == 4) {
                    audioAttach = childItem;
                }
            }
            String audioId = audioAttach != null ? audioAttach.getAssistText() : null;

            if (!TextUtils.isEmpty(audioId)) {
                // a malformed record id aborts the share through the outer catch
                Long.parseLong(audioId);
            }

            String targetUrl = InviteCodeProvider.getMomentShareUrl(momentItem);

            String content = momentItem.getContent();
            String imgUrl = null;
            // With no image attachment imgAttach is null, and the NullPointerException leads to
            // the app icon, the same as an uncached image.
            try {
                // Type 8 uses the large cached file and type 3 the small one; each falls back to
                // the app icon when that file is not on disk.
                if (imgAttach.getAttachType() == 8) {
                    if (StorageUtil.isExists(MomentImageLoader.getLargeCachePath(imgAttach))) {
                        imgUrl = MomentImageLoader.getLargeCachePath(imgAttach);
                    } else {
                        imgUrl = AppIconCache.getOrCreateIconFile(getActivity(), R.raw.app_icon, null);
                    }
                } else if (imgAttach.getAttachType() == 3) {

                    if (StorageUtil.isExists(MomentImageLoader.getSmallCachePath(imgAttach))) {
                        imgUrl = MomentImageLoader.getSmallCachePath(imgAttach);
                    } else {
                        imgUrl = AppIconCache.getOrCreateIconFile(getActivity(), R.raw.app_icon, null);
                    }
                }
            } catch (NullPointerException e) {
                imgUrl = AppIconCache.getOrCreateIconFile(getActivity(), R.raw.app_icon, null);
            }

            shareMessage.setThumbImage(imgUrl);

            // The title format depends on whether the moment is audio, and both formats take the
            // author's name.
            String title = MomentUtils.isAudioMoment(momentItem) ? getActivity().getString(R.string.chat_room_record_name_format,momentItem.getUserName())
                    : getActivity().getString(R.string.moment_share_moment_name_format,momentItem.getUserName());

            shareMessage.setShareContent(title, content, targetUrl, imgUrl);

            resolveShareUrl(shareMessage);

            if (MomentUtils.isAudioMoment(momentItem))
                shareMessage.setMessageType(4);
            // The extend data carries the audio attachment URL, which the QQ bridge sends as
            // audio_url for message type 4.
            String audioUrl = audioAttach != null ? MomentApi.getAttachUrl(audioAttach) : null;
            shareMessage.setExtendData(audioUrl);
            shareMessage.setExtraData(momentItem);
        } catch (Exception e) {
            e.printStackTrace();
            onShareFailed();
        }

    }

    @Override
    public void onResult(int type, int code, Object arg) {
        // Code 0 means success, and only then, for any type but 11, is the share recorded on the
        // moment.
        if (code == 0){
            if (type != 11) {
                MomentManager.shareMoment(momentItem);
            }

        }
        else {
            AppUtils.showToast(R.string.share_toast_failed);
        }
        AppLogger.i("sharetag", "share onComplete");
        unregisterHandler();
    }

    @Override
    protected List<ShareItem> buildFirstItems(ShareItemBuilder builder) {
        // States -4 and -1 hide the first row entirely and cut the second row down to delete
        // alone.
        if (momentItem.getState() == -4 || momentItem.getState() == -1) {
            return null;
        }
        return builder.addTorvedorFriend()
                .addSeparator()
                .addSpacer()
                .withDefaults()
                .withHeader()
                .withFooter()
                .build();
    }

    @Override
    protected List<ShareItem> buildSecondItems(ShareItemBuilder builder) {
        if (momentItem.getState() == -4 || momentItem.getState() == -1) {
            return builder.addDelete().build();
        }
        builder.addMomentForward();

        // Delete is offered to the moment's author only.
        if (momentItem.getUserId() == MasterManager.getMasterId()) {
            builder.addDelete();
        }
        return builder.build();
    }


    @Override
    protected void onItemAdded(ShareItem shareItem) {
        // Logs each added item's message type together with the moment's author, id and type.
        MomentApi.insertMomentShareLog(shareItem.getMessageType(), momentItem.getUserId(), momentItem.getMomentId(), momentItem.getType());
    }

    @Override
    protected boolean canShare(ShareItem item, ShareMessage data) {
        return true;
    }
}
