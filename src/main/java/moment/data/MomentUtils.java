/*
 * Static helpers for the moment screens: opening the photo picker and camera, collecting picked
 * image paths, and running like, reward, share, delete and report actions on a MomentInfo.
 * selectedImages is shared static state: each picker gets a copy of it as preselected paths,
 * onActivityResult appends the results and then launches MomentEditUI, and setSelectedImages can
 * swap the list out. Like and reward change the view and the in-memory MomentInfo at once, then
 * hand off to MomentManager. The other helpers format times and counts, check recording files, and
 * bind play counts and viewer lists to views.
 */
package moment.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.MomentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.file.FileUriHelper;
import common.gallery_new.GalleryBuilder;
import common.stats.StatsHelper;
import common.ui.BaseActivity;
import common.ui.UserViewHelper;
import common.util.StoragePaths;
import common.util.UserCardManager;
import common.widget.dialog.YWAlertDialog;

import friend.manager.FriendManager2;
import gift.manager.GiftCache;
import gift.model.GiftProfile;
import message.widget.TextStyler;
import moment.MomentEditUI;
import moment.MomentViewerListUI;
import moment.manager.MomentImageLoader;
import moment.model.AttachInfo;
import moment.model.MomentInfo;
import moment.model.MomentLikeInfo;
import moment.model.MomentNews;
import moment.model.MomentReward;
import moment.model.MomentUserInfo;
import moment.model.RewardInfo;
import moment.model.ViewerInfo;
import moment.ui.MomentDetailsNewUI;
import moment.ui.MomentPowerUserUI;
import moment.widget.MomentLikeAnimView;
import moment.widget.MomentViewerLayout;
import preview.ImageSaver;
import shop.wallet.CoinManager;
import share.MomentShare2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MomentUtils {
    /**
     * Set only by a camera result in onActivityResult; null until then.
     */
    private static String currentPhotoPath;
    /**
     * Mutable list shared by all callers; 9 is only the initial capacity, not a cap on how many
     * paths it holds.
     */
    private static List<String> selectedImages = new ArrayList<>(9);
    public static boolean pickerActive = false;

    /**
     * 打开本地相册
     */
    public static void openImagePicker(Activity activity) {
        // 9 is the default maximum number of images per pick.
        openImagePickerWithLimit(activity, 9);
    }

    public static void openCameraPicker(Activity activity) {
        // Every capture targets the same fixed upload path, which onActivityResult later reads
        // back as currentPhotoPath.
        Uri imageUri = FileUriHelper.getUri(activity, new File(StoragePaths.getMomentImageUploadPath()));
        // Single-select with a maximum of 1; the preselected paths are passed as a copy, so the
        // picker cannot change selectedImages directly.
        GalleryBuilder.newBuilder()
                .setMaxCount(1)
                .setCameraUri(imageUri)
                .setMultiSelect(false)
                .setSelectedPaths(new ArrayList<>(getSelectedImages()))
                .start(activity);
    }

    /**
     * 打开照片选择器，并设置最多选择张数
     */
    public static void openImagePickerWithLimit(Activity context,
                                                int maxLimit) {
        GalleryBuilder.newBuilder()
                .setMaxCount(maxLimit)
                .setMultiSelect(true)
                .setShowCamera(true)
                .setShowPreview(true)
                .setSelectedPaths(new ArrayList<>(getSelectedImages()))
                .start(context);
    }

    /**
     * Launches the editor with an empty audio path, passing type through unchanged, and then logs
     * a stats event for the record entry.
     */
    public static void openVoiceRecord(Context context, int type) {

        MomentEditUI.launch(context, "", type);
        StatsHelper.onEvent(context,"event_moment_record","添加——录音入口点击次数");
    }

    /**
     * 打开文字和图片编辑
     */
    public static void openMomentEdit(Activity context, String audioPath, int type) {
        MomentEditUI.launch(context, audioPath, type);
    }

    public static String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public static List<String> getSelectedImages() {
        return selectedImages;
    }

    /**
     * 图片选择回调处理
     */
    public static void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        //相册选择
        if (requestCode == 20088) {
            // A gallery result needs RESULT_OK and non-null data; anything else leaves
            // selectedImages untouched and opens nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<String> imagePathList = data.getExtras().getStringArrayList("PhotoPickerUI_Path_List");
                if (imagePathList != null && !imagePathList.isEmpty()) {
                    // Results are appended rather than replacing the list, and an empty or missing
                    // list does not launch the editor.
                    selectedImages.addAll(imagePathList);
                    MomentEditUI.launch(fragment.getActivity());
                }
            }
        } else if (requestCode == 32765) {
            //相机选择
            if (resultCode == Activity.RESULT_OK) {
                // The camera writes to the fixed moment upload path, which becomes currentPhotoPath.
                currentPhotoPath = StoragePaths.getMomentImageUploadPath();
                // The same fixed path is appended again on every camera result, so repeated
                // captures add repeated entries.
                selectedImages.add(getCurrentPhotoPath());
                MomentEditUI.launch(fragment.getActivity());
            }
        }
    }

    /**
     * 删除确认对话框
     */
    public static void confirmDeleteMoment(final Context context, final MomentInfo info) {
        // State -2 or -3 blocks the action with a toast; share, like and reward make the same
        // check.
        if (info.getState() == -2 || info.getState() == -3) {
            AppUtils.showToast(R.string.moment_can_not_operation_tip);
            return;
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.moment_delete_tip);
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The delete happens only after the user confirms; when called from
                // MomentDetailsNewUI that activity is finished as well.
                MomentManager.deleteMoment(info);
                if (context instanceof MomentDetailsNewUI) {
                    ((Activity) context).finish();
                }
            }
        });
        builder.create().show();
    }


    /**
     * 分享动态
     */
    public static void shareMoment(Context context, MomentInfo info) {
        info.getForward();
        int state = info.getState();
        if (state == -3 || state == -2) {
            AppUtils.showToast(R.string.moment_moment_can_not_operation_tip);
            return;
        }
        // Types 2 and 3 also log a share event for the recording playback screen.
        int type = info.getType();
        if (type == 2 || type == 3) {
            StatsHelper.onEvent(context, "event_moment_record", "录音播放界面分享按钮点击次数");
        }
        // State 0 first queries the author relation and shares only if isUserTypeOne is false,
        // otherwise it shows the blocklist toast; states -4 and -1 share at once, and any other
        // state does nothing.
        if (info.getState() == 0) {
            FriendManager2.queryUserRelation(info.getUserId(), new Callback() {
                @Override
                public void onCallback(int result, int action, Object data) {
                    onFriendResult(result, action, (Friend) data);
                }

                @Override
                public void onTimeout(int flag) {

                }

                public void onFriendResult(int result, int action, final Friend friend) {
                    // 好友黑名单校验
                    if (!FriendManager2.isUserTypeOne(friend)) {
                        // The share UI opens from inside the relation callback, so it is posted to
                        // the UI thread.
                        Dispatcher.runOnUiThread(() -> openShare(context, info));
                    }else {
                        AppUtils.showToast(R.string.blanklist_tip_you_have_been_joined);
                    }
                }
                private void openShare(Context context, MomentInfo momentInfo) {
                    // context must be a BaseActivity, or this cast throws ClassCastException; the
                    // same holds for the direct share below.
                    new MomentShare2((BaseActivity) context, momentInfo).shareNow();
                }
            });
        }else if (info.getState() == -4||info.getState()==-1) {
            new MomentShare2((BaseActivity) context, info).shareNow();
        }
    }

    /**
     * 动态点赞
     */
    public static void likeMoment(Context context, MomentInfo info, TextView likeUI, MomentLikeAnimView voiceAnim) {
        int state = info.getState();
        if (state == -3 || state == -2) {
            AppUtils.showToast(R.string.moment_can_not_operation_tip);
            return;
        }
        if (!NetworkHelper.isConnected(context)) {
            AppUtils.showToast(R.string.common_network_unavailable);
            return;
        }
        MomentLikeInfo likeInfo = info.getLikeInfo();
        // Only a state 0 moment that is not yet liked goes on, so tapping again after a like does
        // nothing and a like cannot be undone here.
        if (state == 0 && likeInfo.getState() == 0) {
            // 页面立即更新
            likeUI.setText(formatCount(info.getLikeInfo().getLikeNum() + 1));
            Drawable drawable = context.getResources().getDrawable(R.drawable.moment_like_yes);
            // setCompoundDrawables draws nothing for a drawable without bounds, so they are set
            // from the minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            likeUI.setCompoundDrawables(drawable, null, null, null);
            likeUI.setTextColor(context.getResources().getColor(R.color.moment_likeed_text_color));
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.moment_tool_like_anim);
            likeUI.startAnimation(animation);
            voiceAnim.playAnimation(R.drawable.moment_like_anim);

            //动态数据更新
            likeInfo.setLikeNum(likeInfo.getLikeNum() + 1);
            UserCard card = UserCardManager.getMasterCard();
            MomentUserInfo momentUserInfo = new MomentUserInfo();
            momentUserInfo.setMomentId(info.getMomentId());
            momentUserInfo.setUserId(card.getUserId());
            momentUserInfo.setUserName(card.getUserName());
            // Commit times are stored in microseconds (milliseconds × 1000), the scale that
            // formatTimeDetail expects.
            momentUserInfo.setCommitTime(System.currentTimeMillis() * 1000);
            // The newest liker goes to the front of the list.
            likeInfo.getLikeList().add(0, momentUserInfo);
            likeInfo.setState(1);

            // The local model and view are already updated when MomentManager sends the like.
            MomentManager.likeMoment(info);
        }
    }

    /**
     * 动态打赏
     */
    public static void rewardMoment(Context context, MomentInfo info, TextView rewardUI, MomentLikeAnimView voiceAnim) {
        int state = info.getState();
        if (state == -3 || state == -2) {
            AppUtils.showToast(R.string.moment_can_not_operation_tip);
            return;
        }
        if (!NetworkHelper.isConnected(context)) {
            AppUtils.showToast(R.string.common_network_unavailable);
            return;
        }
        // The reward needs prop 1019 in GiftCache; if it is missing, the method returns without a
        // toast.
        GiftProfile profile = GiftCache.getProp(1019);
        if (profile == null) {
            return;
        }
        // The price of that prop decides whether the user can reward.
        if (!CoinManager.hasEnoughCoin(profile.getPrice())) {
            AppUtils.showToast(R.string.moment_reward_gold_coin_not_enough);
            return;
        }
        MomentReward reward = info.getReward();
        // This is the same one-shot rule as likeMoment: only state 0 with rewardState 0 proceeds,
        // so a moment is rewarded at most once from here.
        if (state == 0 && reward.getRewardState() == 0) {
            // 更新页面
            rewardUI.setText(formatCount(info.getReward().getRewardNum() + 1));
            Drawable drawable = context.getResources().getDrawable(R.drawable.moment_reward_yes);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rewardUI.setCompoundDrawables(drawable, null, null, null);
            rewardUI.setTextColor(context.getResources().getColor(R.color.moment_rewarded_text_color));
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.moment_tool_reward_anim);
            rewardUI.startAnimation(animation);
            voiceAnim.playAnimation(R.drawable.moment_reward_anim);

            //状态更新
            reward.setRewardNum(reward.getRewardNum() + 1);
            reward.setRewardState(1);
            UserCard card = UserCardManager.getMasterCard();
            RewardInfo rewardInfo = new RewardInfo();
            rewardInfo.setMomentId(info.getMomentId());
            rewardInfo.setUserId(card.getUserId());
            rewardInfo.setUserName(card.getUserName());
            rewardInfo.setProductId(profile.getId());
            // Same microsecond scale as the like entry above.
            rewardInfo.setCommitTime(System.currentTimeMillis() * 1000);
            reward.getRewardList().add(0, rewardInfo);

            // Sends the reward with the prop's id, then also records a view through viewMoment.
            MomentManager.rewardMoment(info, profile.getId());
            MomentManager.viewMoment(info);
        }
    }

    /**
     * 更新动态点赞状态
     */
    public static void updateLikeState(MomentInfo info) {
        // Like and reward state go to the matching updates; updateCommentState below goes to
        // updatePowerTypeItem, which copies only the power type.
        MomentTypeManager.updateLikeItem(info);
    }

    /**
     * 更新动态打赏状态
     */
    public static void updateRewardState(MomentInfo info) {
        MomentTypeManager.updateRewardItem(info);
    }

    /**
     * 更新动态评论状态
     */
    public static void updateCommentState(MomentInfo info) {
        MomentTypeManager.updatePowerTypeItem(info);
    }

    /**
     * 显示动态举报框
     */
    public static void showAccuseDialog(FragmentActivity activity, MomentInfo info) {
        YWAlertDialog.AlertBuilder builder = new YWAlertDialog.AlertBuilder();
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.moment_accuse_tips);
        // The report is sent only after the user confirms.
        builder.setPositiveButton(R.string.common_ok, (from, which) -> {
            accuseMoment(info);
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.build(true).showSafely(activity, "");
    }

    /**
     * 举报动态
     */
    public static void accuseMoment(MomentInfo info) {
        if (info == null) {
            AppUtils.showToast(R.string.accuse_failed);
            return;
        }
        // The callback only shows a toast for failure or success; no model state changes.
        MomentApi.reportMoment(info, 3, (apiResult2 -> {
            if (!apiResult2.isSuccess()) {
                AppUtils.showToast(R.string.accuse_failed);
            } else {
                AppUtils.showToast(R.string.accuse_success);
            }
        }));
    }

    /**
     * 获取时间状态字符串
     */
    public static String formatTime(Context context, long postTime, boolean shortStr) {
        // Scales up by 1000 so that formatTimeDetail's three-digit trim restores the value: 5000
        // becomes 5000000, which is trimmed back to 5000.
        return formatTimeDetail(context, postTime * 1000, shortStr, false);
    }

    public static String formatTimeDetail(Context context, long postTime, boolean shortStr,
                                    boolean plainFormat) {
        String dateString = "";
        try {
            String dateStr = String.valueOf(postTime);
            // Dropping the last three decimal digits divides a positive microsecond value down to
            // milliseconds; inputs below 1000 make substring or Long.valueOf throw, and the catch
            // turns that into an empty string.
            long time = Long.valueOf(dateStr.substring(0, dateStr.length() - 3));
            Date date = new Date(time);
            DateUtil.DateType type = DateUtil.getDateType(date);
            if (type == DateUtil.DateType.TODAY) //今天
            {
                // For today the text is relative: under 180 s it is "just now" (this also covers
                // future times, whose seconds are negative); from 180 to 3599 s it is whole
                // minutes, e.g. 600 s gives 10; beyond that it is whole hours, e.g. 7300 s gives
                // 2.
                long currentTime = System.currentTimeMillis();
                long seconds = (currentTime - time) / 1000;
                if (seconds < 180) {
                    dateString = context.getString(R.string.common_time_just_now);
                } else if (seconds >= 180 && seconds < 3600) {
                    dateString = seconds / 60 + context.getString(R.string.common_time_before_minutes);
                } else {
                    dateString = seconds / 3600 + context.getString(R.string.common_time_before_hours);
                }
            } else if (type == DateUtil.DateType.YESTERDAY) //昨天
            {
                dateString = context.getString(R.string.common_yesterday);
            } else if (type == DateUtil.DateType.THIS_YEAR) //今年
            {
                // plainFormat picks the plain month-day pattern over the "_with_" variant.
                if (plainFormat) {
                    dateString = DateUtil.parseString(date, context.getString(R.string.common_date_format_month_day));
                } else {
                    dateString = DateUtil.parseString(date, context.getString(R.string.common_date_format_month_day_with_));
                }
            } else if (type == DateUtil.DateType.OTHER_YEAR) //其它年
            {
                // shortStr matters only for other years: true adds the year, while false shows
                // month and day just like this year's dates.
                if (shortStr) {
                    if (plainFormat) {
                        dateString = DateUtil.parseString(date, context.getString(R.string.common_date_format_year_month_day));
                    } else {
                        dateString = DateUtil.parseString(date, context.getString(R.string.common_date_format_year_month_day_with_));
                    }
                } else {
                    if (plainFormat) {
                        dateString = DateUtil.parseString(date, context.getString(R.string.common_date_format_month_day));
                    } else {
                        dateString = DateUtil.parseString(date, context.getString(R.string.common_date_format_month_day_with_));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A date type not matched above, or any exception, returns the empty string.
        return dateString;
    }

    /**
     * 保存图片
     */
    public static void saveMomentImage(final Context context, final AttachInfo attachInfo) {
        // The file work runs on the common thread rather than the caller's thread.
        Dispatcher.runOnCommonThread(() -> doSaveImage(attachInfo, context));
    }

    private static void doSaveImage(AttachInfo attachInfo, Context context) {
        String srcPath = MomentImageLoader.getLargeCachePath(attachInfo);
        // Attachment type 8 is saved with a gif suffix, and every other type with jpg.
        String suffix = attachInfo.getAttachType() == 8 ? "gif" : "jpg";
        suffix = "" + suffix;
        ImageSaver.saveOnCommonThread(context, srcPath, suffix);

        AppUtils.showToast(R.string.common_save_success);
    }

    /**
     * 获取用户显示昵称
     */
    public static String getDisplayName(MomentInfo moment) {
        // Uses UserViewHelper's display name for the author's card, and falls back to the userName
        // stored in the moment when that is empty.
        UserCard card = UserCardManager.requestCard(moment.getUserId(), null);
        String roomName = UserViewHelper.getDisplayName(moment.getUserId(), card);
        if (TextUtils.isEmpty(roomName)) {
            roomName = moment.getUserName();
        }
        return roomName;
    }

    /**
     * 复制功能
     */
    public static void showCopyDialog(Context context, final String content) {
        AlertDialogEx.Builder copyBuilder = new AlertDialogEx.Builder(context, R.style.HoloEx);
        copyBuilder.setTitle(R.string.common_prompt);
        // A one-item list; tapping it copies the text to the clipboard under the label "content".
        copyBuilder.setItems(new String[]{context.getString(R.string.common_copy)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("content", content);
                        cm.setPrimaryClip(clip);
                        AppUtils.showToast(R.string.moment_data_copied);
                    }
                });
        Dialog alertDialogEx = copyBuilder.create();
        // The dialog can be dismissed with back or by tapping outside it.
        alertDialogEx.setCancelable(true);
        alertDialogEx.setCanceledOnTouchOutside(true);
        alertDialogEx.show();
    }

    /**
     * 删除功能
     */
    public static void showDeleteDialog(Context context, final MomentNews news, final Callback callback) {
        AlertDialogEx.Builder copyBuilder = new AlertDialogEx.Builder(context, R.style.HoloEx);
        copyBuilder.setTitle(R.string.common_prompt);
        copyBuilder.setItems(new String[]{context.getString(R.string.common_delete)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Removes the news item first, then signals the caller with (0, 0, 0).
                        MomentManager.removeMomentNews(news);
                        callback.onCallback(0, 0, 0);
                    }
                });
        Dialog alertDialogEx = copyBuilder.create();
        alertDialogEx.setCancelable(true);
        alertDialogEx.setCanceledOnTouchOutside(true);
        alertDialogEx.show();
    }

    /**
     * 判断录音文件是否有效
     */
    public static boolean isValidRecordFile(String path) {
        // Each failure shows its own toast before returning false; an empty path or a directory
        // gets the generic error.
        if (TextUtils.isEmpty(path)) {
            AppUtils.showToast(R.string.common_error);
            return false;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            AppUtils.showToast(R.string.common_error);
            return false;
        }

        if (file.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                // A fresh stream with available() of 0 is treated as an empty recording, and the
                // toast points to recording permission.
                if (is.available() == 0) {
                    AppUtils.showToast(R.string.moment_record_error_file_zero_check_permission);
                    return false;
                } else {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                AppUtils.showToast(R.string.common_error);
            } finally {
                try {
                    // is stays null if the FileInputStream constructor threw, which is why
                    // NullPointerException is caught here alongside IOException.
                    is.close();
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppLogger.e("record file not exist: " + path);
            AppUtils.showToast(R.string.moment_record_error_file_not_exist);
        }
        // Reached after an IOException or when the file does not exist.
        return false;
    }

    public static String normalizeNewlines(String input) {
        // Collapses each run of the same character, tab or newline, into one, then turns every tab
        // into a space: "a\n\n\nb" gives "a\nb" and "a\t\tb" gives "a b". The backreference needs
        // the same character repeated, so mixed runs such as "\n\t\n" are not collapsed and only
        // their tab becomes a space.
        return input.replaceAll("((\t)|(\n))\\1+", "$1").replace("\t", " ");
    }

    public static String trimText(String content, boolean status) {
        if (status) {
            // When status is true, one trailing space is appended after trimming.
            return content.trim() + " ";
        } else {
            return content.trim();
        }
    }

    /**
     * 是否有有效内容
     */
    public static boolean hasText(String cs) {
        // Removes tabs and newlines, then trims, so text of only whitespace returns false; cs must
        // not be null.
        return !TextUtils.isEmpty(cs.replaceAll("(\t)|(\n)", "").trim());
    }

    /**
     * 判断是否为语音类型的动态
     */
    public static boolean isAudioMoment(MomentInfo info) {
        // Types 2, 3 and 4 count as audio, the same set that isAudioType checks.
        return ((info.getType() == 2) || (info.getType() == 3) || (info.getType() == 4));
    }

    public static void setSelectedImages(List<String> selectedImages) {
        // Replaces the shared list reference itself, so later picker results are appended to the
        // caller's list.
        MomentUtils.selectedImages = selectedImages;
    }

    /**
     * 格式化动态浏览、点赞、打赏等数字显示：0及以下返回空串，999以内原样显示，
     * 1000-99999显示为1k到99k，更大的数显示99k
     */
    public static String formatCount(int count) {
        if (count <= 0) {
            return "";
        } else if (count <= 999) {
            return String.valueOf(count);
        } else if (count <= 99999) {
            // Integer division truncates: 1999 gives "1k", 99999 gives "99k", and 100000 or more
            // falls through to "99k" too.
            return count / 1000 + "k";
        }
        return "99k";
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; if no id is found, the
        // result is 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void bindPlayCount(MomentInfo info, TextView tvPlaycount, LinearLayout playCountLayout) {
        if (info == null || info.getShareInfo() == null) {
            return;
        }
        if (tvPlaycount == null || playCountLayout== null) {
            return;
        }

        // formatCount returns empty for 0 or less, which is mapped to "0" and hides the layout;
        // for example, 1500 is shown as "1k".
        String playCount = MomentUtils.formatCount(info.getShareInfo().getCount());
        playCount=TextUtils.isEmpty(playCount)?"0":playCount;
        if(playCount.equals("0")){
            playCountLayout.setVisibility(View.GONE);
        }else {
            playCountLayout.setVisibility(View.VISIBLE);
            // Audio types use the play-count string and other types the browse-count string, each
            // filled with the formatted count.
            String countText = String.format(AppUtils.getContext().getResources().getString(MomentUtils.isAudioType(info.getType()) ? R.string.dynamic_list_play_count : R.string.dynamic_list_browse_count), playCount);
            tvPlaycount.setText(countText);
        }

    }

    public static boolean isAudioType(int type) {
        return (type == 2 || type == 3 || type == 4);
    }

    public static void bindViewers(MomentInfo info, MomentViewerLayout imgViewerList) {
        if (imgViewerList == null || info == null || info.getShareInfo() == null) {
            return;
        }

        List<ViewerInfo> data = info.getShareInfo().getShares();
        // The viewer strip is shown only to the moment's author, and only when there are share
        // entries.
        if (!MasterManager.isMaster(info.getUserId()) || data == null || data.size() <= 0) {
            imgViewerList.setVisibility(View.GONE);
            return;
        }

        imgViewerList.setData(data);
        imgViewerList.setVisibility(View.VISIBLE);

        // A click goes through openViewerList, which checks the author and the count again before
        // launching.
        imgViewerList.setOnClickListener(v -> openViewerList(info, imgViewerList, v));
    }

    private static void openViewerList(MomentInfo info, MomentViewerLayout imgViewerList, View v) {
        // Needs a positive share count, not just a non-empty list of viewers.
        if (info.getUserId() == MasterManager.getMasterId() && info.getShareInfo().getCount() > 0) {
            MomentViewerListUI.launch(imgViewerList.getContext(), info);
        }
    }

    public static void linkifyText(TextView tvContent){
        if(tvContent==null)return;
        TextStyler.linkify(tvContent);
    }

    public static void requestPowerUsers(Context context,String momentId,int type){
        // The API result is passed to the UI thread before MomentPowerUserUI starts; a failed
        // result opens nothing.
        MomentApi.getVisibilityUsers(momentId, api -> onPowerUsersLoaded(context, type, api));
    }

    private static void onPowerUsersLoaded(Context context, int type, ApiResult2 apiResult2) {
        Dispatcher.runOnUiThread(() -> showPowerUsers(apiResult2, context, type));
    }

    private static void showPowerUsers(ApiResult2 apiResult2, Context context, int type) {
        if (apiResult2.isSuccess()) {
            List list = (List) apiResult2.getData();
            MomentPowerUserUI.start(context, list, type);
        }
    }
}
