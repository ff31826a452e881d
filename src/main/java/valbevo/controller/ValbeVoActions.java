/*
 * Static actions for the ValbeVo game screen. Most forward a user action straight to a ValbeVo
 * request call or set the brush on YWCanvasManager. Others first guard the action with a login,
 * black-list, network, coin or first-use check, or show a dialog. Dialogs and shares use
 * AppUtils.getCurrentActivity(), so they act on whatever activity is in front when called. The
 * image helpers hand the drawing to ShareImageBuilder and finish in its callback, either adding
 * the saved file to the system gallery or sharing it.
 */
package valbevo.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import api.cpp.request.ValbeVo;
import api.cpp.request.Friends;
import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.ValbeVoWebApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.yw.canvas.YWCanvasManager;

import common.ApiUrls;
import common.header.ValueCallback;
import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.BrowserUI;
import common.util.StoragePaths;
import common.util.UserCardManager;
import common.util.VersionManager;

import valbevo.ValbeVoTextShareHandler;
import valbevo.ValbeVoUI;
import valbevo.model.ChatMessage;
import valbevo.model.RankRecord;
import valbevo.model.ToyInfo;
import valbevo.share.ShareImageBuilder;
import valbevo.widget.AnswerResultDialog;
import valbevo.widget.MemberInfoDialog;

import friend.manager.FriendManager2;

import gift.SendGiftUI;
import gift.model.GiftConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import login.LoginDialogUI;

import shop.wallet.CoinManager;

/**
 * Holds no state; every member is static.
 */
public class ValbeVoActions {

    // 显示用户信息弹框
    public static Dialog showValbeVoDialog(int userId) {
        // Returns null and shows nothing unless the front activity is a ValbeVoUI; otherwise the
        // member dialog is already showing when returned.
        Dialog dialog = null;
        Activity activity = AppUtils.getCurrentActivity();
        if (activity instanceof ValbeVoUI) {
            MemberInfoDialog memberInfoDialog = new MemberInfoDialog(AppUtils.getCurrentActivity(), userId);
            memberInfoDialog.show();
            dialog = memberInfoDialog;
        }
        return dialog;
    }

    // 创建分享结果对话框
    public static Dialog createShareDialog(Activity activity, ChatMessage message, Bitmap bitmap) {
        // Maps the message onto the builder: text becomes the result text, sender the share title
        // and type the auto-close seconds. The message id is used both as the result type and as
        // the user id whose name becomes the share source.
        AnswerResultDialog.Builder builder = new AnswerResultDialog.Builder();
        builder.withResultText(message.getText())
                .withShareTitle(message.getSender())
                .withAutoCloseSeconds(message.getType())
                .withBitmap(bitmap)
                .withResultType(message.getMessageId())
                .withShareSource(UserCardManager.getUserName(message.getMessageId()));
        return builder.build(activity);
    }

    public static void setTool(int userId) {
        ValbeVo.reportPlayer(userId);
    }

    public static void setBrush(int type) {
        ValbeVo.queryPoint(type);
    }

    // 添加对方为好友
    public static void addFriend(int memberId, Context context) {
        // A master id of 0 sends the user to login first. If the member is a special friend, the
        // prompt asks to lift the black-listing, and OK only calls Friends.deleteBlackList; no
        // add-friend dialog follows. Otherwise the add dialog needs a network, and without one
        // only a toast appears.
        if (MasterManager.getMasterId() == 0) {
            LoginDialogUI.start(context);
        } else if (FriendManager2.getSpecialFriend(memberId) != null) {// 是黑名单
            new AlertDialogEx.Builder(AppUtils.getCurrentActivity())
                    .setTitle(R.string.common_prompt)
                    .setMessage(R.string.friends_tip_add_friend_and_del_blacklist)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Friends.deleteBlackList(memberId);
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, null)
                    .create().show();
        } else if (NetworkHelper.isAvailable(context)) {
            FriendManager2.showAddFriendDialog(context, memberId, 10, false);
        } else {
            AppUtils.showToast(R.string.common_network_unavailable);
        }
    }

    // 打开规则网页
    public static void openRuleWeb(int type) {
        // type is a string resource id whose text is used as a format with the client URL as its
        // argument. The result opens in BrowserUI along with the master id and whether that id is
        // a group user id.
        String format = AppUtils.getContext().getResources().getString(type, ApiUrls.getClientUrl());
        BrowserUI.startBrowser(AppUtils.getCurrentActivity(), format, false, true,
                VersionManager.getMinVersionCode(),
                MasterManager.getMasterId(),
                UserCardManager.isGroupUserId(MasterManager.getMasterId()));
    }

    public static void sendGift(int curDrawerId) {
        // A drawer id of 0 opens nothing. Otherwise the gift screen gets the drawer, the max round
        // from ValbeVoManager and the draw-guess source.
        if (curDrawerId != 0) {
            int maxRound = ValbeVoManager.getMaxRound();
            SendGiftUI.startWithRoom(AppUtils.getCurrentActivity(), curDrawerId, maxRound, GiftConstants.GiftSource.FROM_DRAW_GUESS);
        }
    }

    // 房主踢人
    public static void setRound(int masterId) {
        ValbeVo.kickOut(masterId);
    }

    // 刷新题目
    public static void reset() {
        ValbeVo.changeWord();
    }

    /**
     * 发送文字消息
     */
    public static void sendChat(String text) {
        // Null or empty text is dropped before any request is made; sendWord below has no such
        // check.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ValbeVo.chooseWord(text);
    }

    // 发送猜词
    public static void sendWord(String text) {
        ValbeVo.answerWord(text);
    }

    public static void exit(boolean showTip) {
        exitWithCallback(showTip, null);
    }

    /**
     * With showTip, the exit waits for the user's OK, and if no activity is in front nothing
     * happens at all: no exit request and no callback. Without showTip, the exit request goes out
     * at once. On both paths a given callback gets true right after ValbeVo.exitValbeVo returns.
     */
    public static void exitWithCallback(boolean showTip, ValueCallback callback) {
        if (showTip) {
            Activity context = AppUtils.getCurrentActivity();
            if (context != null) {
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(R.string.draw_guess_dialog_exit_tip);
                builder.setNegativeButton(R.string.common_cancel, null);
                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ValbeVo.exitValbeVo();
                        if (callback != null) {
                            callback.call(true);
                        }
                    }
                });
                builder.create().show();
            }
        } else {
            ValbeVo.exitValbeVo();
            if (callback != null) {
                callback.call(true);
            }
        }

    }

    /**
     * 设置开始
     */
    public static void setDrawingEnabled(boolean v) {
        ValbeVo.setGameReady(v);
    }

    /**
     * 设置画笔颜色
     */
    public static void setLineColor(int id) {
        // id is a color resource id, resolved here to a color int before it reaches the canvas.
        int assigned = AppUtils.getContext().getResources().getColor(id);
        YWCanvasManager.getInstance().setLineColor(assigned);
    }

    public static void setLineWidth(int width) {
        YWCanvasManager.getInstance().setLineWidth(width);
    }

    public static void clearCanvas() {
        YWCanvasManager.getInstance().clearCanvas();
    }

    // 投递道具
    public static void throwToy(ToyInfo playToy) {
        // On first use, a confirmation showing the toy's price appears and the first-use flag is
        // cleared at once, before the user answers. Even after a cancel, later throws go straight
        // to doThrowToy.
        if (playToy == null) {
            return;
        }
        if (UserSettings.isValbeVoFirstThrowToy()) { // 第一次投递道具
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(AppUtils.getCurrentActivity());
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(AppUtils.getContext().getResources().getString(R.string.draw_guess_first_throw_toy_dialog, playToy.getPrice()));
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doThrowToy(playToy);
                }
            });
            builder.create().show();

            UserSettings.setValbeVoFirstThrowToy(false);
        } else {
            doThrowToy(playToy);
        }
    }

    /**
     * 投递道具
     */
    public static void doThrowToy(ToyInfo playToy) {
        if (playToy == null) {
            return;
        }
        // The coin check uses the toy's price. The target is the drawer current when this runs,
        // which for the first-use dialog is the moment OK is clicked.
        if (!CoinManager.hasEnoughCoin(playToy.getPrice())) {
            AppUtils.showToast(R.string.draw_guess_gold_coin_not_enough);
        } else {
            ValbeVo.throwToy(playToy.getToyId(), ValbeVoManager.getCurrentDrawerId());
        }
    }

    // 保存图片
    public static void saveShareImage(String gameId, int round, String scoreMode, Bitmap bitmap) {
        // The file name is the current time in milliseconds plus .jpg under the photos path, so
        // each save gets its own name unless two fall in the same millisecond.
        String path = StoragePaths.getPhotosPath() + "/" + System.currentTimeMillis() + ".jpg";
        ShareImageBuilder.createShareImage(AppUtils.getContext(), path, gameId, scoreMode, round, bitmap, new Callback() {
            @Override
            public void onCallback(int requestId, int result, Object data) {
                // data is cast to String and taken as the saved file's path.
                onSaveResult(requestId, result, (String) data);
            }

            @Override
            public void onTimeout(int requestId) {
            }

            public void onSaveResult(int requestId, int result, String filePath) {
                // The toast appears first; the gallery work then runs on the common thread.
                AppUtils.showToast(R.string.draw_guess_save_success);

                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        //添加到系统图库
                        try {
                            // Insertion and the scan broadcast happen only if the file exists. A
                            // FileNotFoundException from insertImage is printed, and the broadcast
                            // is then skipped.
                            File file = new File(filePath);
                            if (file.exists()) {
                                MediaStore.Images.Media.insertImage(AppUtils.getContext().getContentResolver(),
                                        file.getAbsolutePath(), file.getName(), null);
                                AppUtils.getContext().sendBroadcast(new
                                        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.parse("file://" + filePath)));
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    /**
     * No save path is passed, and the callback's data is taken as the image path to share. Sharing
     * happens only if the front activity is still a ValbeVoUI when the image is ready.
     */
    public static void shareImage(String userName, int point_value_2, String score_mode, Bitmap bitmap) {
        ShareImageBuilder.createShareImage(AppUtils.getCurrentActivity(),
                null,
                userName,
                score_mode,
                point_value_2,
                bitmap, new Callback() {
                    @Override
                    public void onCallback(int requestId, int result, Object data) {
                        onShareResult(requestId, result, (String) data);
                    }

                    @Override
                    public void onTimeout(int requestId) {

                    }

                    public void onShareResult(int requestId, int result, String path) {
                        Activity activity = AppUtils.getCurrentActivity();
                        if (activity instanceof ValbeVoUI) {
                            new ValbeVoTextShareHandler((BaseActivity) activity, path).shareNow();
                        }
                    }
                });
    }

    // 加载排行榜
    public static void loadRankList() {
        // Only a successful result replaces the cached rank items; on failure the cache is left
        // untouched here.
        ValbeVoWebApi.getValbeVoRankTop(new CompletionCallback<List<RankRecord>>() {
            @Override
            public void onCompleted(ApiResult2<List<RankRecord>> result) {
                if (result.isSuccess()) {
                    ValbeVoCache.setGameItems(result.getData());
                }
            }
        });
    }

}
