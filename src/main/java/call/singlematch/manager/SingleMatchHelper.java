/*
 * Static entry points for the single-match flow, most of them working through SingleMatchManager's
 * shared state and SingleMatchRequest. finishCall and exitMatching reset match state and then
 * either restore audio or return to SingleMatchNewUI, finishCall also reporting a score scaled by
 * scoreForLevel. The query methods guard each request with a TransactionManager key so a duplicate
 * is not sent while one is open. The rest build chat messages (tips board, gift, voice) for
 * SingleMatchMessageCache, pick and upload a background image, load images and show the
 * identity-publicizing dialog.
 */
package call.singlematch.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;

import api.request.AvatarBackgroundApi;
import api.cpp.request.SingleMatchRequest;

import booter.ActivityBooter;

import call.singlematch.ui.SingleMatchNewUI;
import call.singlematch.widget.SingleMatchDialog;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.gallery_new.GalleryBuilder;
import common.image3.ImageDisplay;
import common.image3.ImageRequest;
import common.util.UserCardManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import message.data.GiftChatData;
import message.data.Message2;
import message.data.TextData;
import message.data.TipsBoardData;
import message.manager.MessageUtils;

public class SingleMatchHelper {
    public static void finishCall(int score) {
        // Read before resetState so the score request below targets the id as it was on entry.
        int userId = SingleMatchManager.getCallTargetId();
        SingleMatchManager.resetState();
        // Ended or connected only needs audio back; any other state also turns silence off and
        // reopens SingleMatchNewUI with 2.
        if (SingleMatchManager.getMatchType() == SingleMatchManager.STATE_ENDED || SingleMatchManager.getMatchType() == SingleMatchManager.STATE_CONNECTED) {
            SingleMatchManager.restoreAudioState();
        } else {
            SingleMatchManager.resetState();
            SingleMatchManager.setSilence(false);
            SingleMatchNewUI.start(AppUtils.getCurrentActivity(), 2);
            //关闭上一个未及时关闭的界面
            ActivityBooter.SplashState privacy = ActivityBooter.find(SingleMatchNewUI.class);
            if (privacy != null) {
                privacy.getActivity().finish();
            }
        }

        if (userId != 0) {
            // Scores go up multiplied by 20, e.g. a level of 4 is sent as 80; a 0 target id sends
            // nothing.
            SingleMatchRequest.addUserRandomCallScore(userId, scoreForLevel(score));
        }
    }

    /**
     * Same leaving path as finishCall, without reporting a score.
     */
    public static void exitMatching() {
        SingleMatchManager.resetState();
        if (SingleMatchManager.getMatchType() == SingleMatchManager.STATE_ENDED || SingleMatchManager.getMatchType() == SingleMatchManager.STATE_CONNECTED) {
            SingleMatchManager.restoreAudioState();
        } else {
            SingleMatchManager.resetState();
            SingleMatchManager.setSilence(false);
            SingleMatchNewUI.start(AppUtils.getCurrentActivity(), 2);
            //关闭上一个未及时关闭的界面
            ActivityBooter.SplashState privacy = ActivityBooter.find(SingleMatchNewUI.class);
            if (privacy != null) {
                privacy.getActivity().finish();
            }
        }
    }

    public static void queryScore(int userId) {
        if (userId == 0) return;
        // Key e.g. "42_queryUserRandomCallScore"; with a null listener the transaction serves only
        // to stop a duplicate query for that user while it is open.
        String transactionKey = String.format(Locale.getDefault(), "%d_queryUserRandomCallScore", userId);
        if (!TransactionManager.newTransaction(transactionKey, userId, 15000L, null).isRepeated()) {
            SingleMatchRequest.queryUserRandomCallScore(userId);
        }
    }

    public static void queryTruth() {
        int masterId = MasterManager.getMasterId();
        // Keyed by the master's own id, since this query takes no target.
        String transactionKey = String.format(Locale.getDefault(), "%d_getUserRandomCallTruth", masterId);
        if (!TransactionManager.newTransaction(transactionKey, masterId, 15000L, null).isRepeated()) {
            SingleMatchRequest.getUserRandomCallTruth();
        }
    }

    /**
     * Opens the gallery for a single image with nothing preselected, cropping with the given uri
     * and rectangles.
     */
    public static void pickImage(Activity activity, Uri uri, Rect rect, Rect rect1) {
        //  访问相册
        GalleryBuilder.newBuilder().setSelectedPaths(new ArrayList<String>()).setMaxCount(1).setCropWithAspect(uri, rect, rect1).setMultiSelect(false).start(activity);
    }

    public static void uploadFile(String uploadFile) {
        // Uploads with the master's id and name; only on success is the returned path passed to
        // fightUserRandomCallPicture, otherwise a toast reports the failure.
        AvatarBackgroundApi.uploadBackgroundImage(MasterManager.getMasterId(), MasterManager.getMasterName(), uploadFile, 2, new AvatarBackgroundApi.UploadCallback() {
            @Override
            public void onCompleted(boolean ret, String filePath) {
                if (ret) {
                    AppLogger.d("SingleMatchHelper  filepath", filePath);
                    SingleMatchRequest.fightUserRandomCallPicture(filePath);
                } else {
                    AppUtils.showToast(AppUtils.getContext().getString(R.string.chat_room_modify_failed));
                }
            }
        });
    }

    /**
     * Inverse of scoreForLevel with rounding: 80 gives 4, 90 gives 4.5 which rounds to 5, 69 gives
     * 3.45 which rounds to 3.
     */
    public static int roundScore(int score) {
        return Math.round(score * 1.0f / 20.0f);
    }

    /**
     * Adds a local tips-board notice titled prefix straight into the cache list and posts
     * 40260024; unlike sendGift it does not pass through SingleMatchMessageCache.sendMessage, so
     * no send request is made.
     */
    public static void sendTextMessage(String prefix) {
        Message2 message = new Message2();
        message.setSeqId(MessageUtils.generateSeqId());
        message.setState(2);
        message.setMediaType(8);
        TipsBoardData tipsBoardData = new TipsBoardData();
        tipsBoardData.setTipsTitle(prefix);
        message.addData(tipsBoardData);
        List<Message2> temp = new ArrayList<>();
        // Scans a copy so the loop does not walk the live synchronized list while other code may
        // change it.
        temp.addAll(SingleMatchMessageCache.getMessages());
        // skip if a tips board with the same title is already shown
        for (Message2 message2 : temp) {
            if (message2.getMediaType() == 8 && message2.hasData(TipsBoardData.class)) {
                TipsBoardData tipsBoardData1 = message2.getDataOf(TipsBoardData.class);
                if (tipsBoardData1 != null) {
                    if (tipsBoardData.getTipsTitle().equals(tipsBoardData1.getTipsTitle())) {
                        return;
                    }
                }
            }
        }
        SingleMatchMessageCache.getMessages().add(message);
        MessageProxy.sendMessage(40260024);
    }

    public static void sendGift(int id, int productId) {
        // Gift message of media type 18 from the master to id; SingleMatchMessageCache.sendMessage
        // assigns its ids, lists it and sends it.
        Message2 message = new Message2();
        message.setMediaType(18);

        GiftChatData giftData = new GiftChatData();
        giftData.setReceiverId(id);
        giftData.setReceiverName(UserCardManager.getUserName(id));
        giftData.setGiverId(MasterManager.getMasterId());
        giftData.setGiverName(MasterManager.getMasterName());
        giftData.setProductId(productId);
        message.addData(giftData);
        SingleMatchMessageCache.sendMessage(message);
    }
    public static void sendVoice(String text) {
        // Media type 21 carrying the text, sent through the cache the same way as gifts.
        Message2 message = new Message2();
        message.setMediaType(21);
        message.addData(new TextData(text));
        SingleMatchMessageCache.sendMessage(message);
    }
    public static void loadImage(String url, RecyclingImageView imageView, ImageOptions options) {
        // The same url also serves as the low-resolution source.
        ImageDisplay.load(imageView, ImageRequest.of(url).setLowResUri(url).setOptions(options));
    }

    public static SingleMatchDialog showPublicIdRemind(Context context) {
        // Confirm dismisses and asks to publicize identity to the current call target; cancel does
        // nothing. The dialog is returned already shown.
        final SingleMatchDialog dialog = new SingleMatchDialog.SingleMatchDialogBuilder(context, 2)
                .setContent(context.getString(R.string.single_match_public_id_remind)).create();
        dialog.setListener(new SingleMatchDialog.ActionListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                SingleMatchRequest.randomMatchPublicizeIdentity(SingleMatchManager.getCallTargetId());
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
        return dialog;
    }

    public static int scoreForLevel(int score) {
        // E.g. 3 becomes 60; roundScore maps it back.
        return score * 20;
    }
}
