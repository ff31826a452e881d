/*
 * Invitation home screen: it fetches the share text, shows the invite code or a level notice,
 * loads a header image and a content image, and offers a share list and a dialog for entering an
 * invitation code. onInitView must bind the views before onInitData uses them. onInitData reads
 * the entry source and the share parameters from the intent and starts the asynchronous share text
 * request, whose result is handed to the UI thread. Sharing and the code display are gated by
 * level checks through UserLevelChecker, and three registered messages recheck whether the code
 * input icon should show.
 */
package invitation.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import api.cpp.request.InviteRequest;
import api.request.ApiResult2;
import api.request.InviteApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.facebook.imagepipeline.image.ImageInfo;

import common.config2.ConfigKey;
import common.image3.ImageDisplay;
import common.ui.BaseActivity;
import common.util.BaseImageRequestListener;
import common.util.StoragePaths;
import common.util.UserLevelChecker;
import common.widget.dialog.CustomDialog;
import common.widget.dialog.CustomDialogController;

import invitation.listener.CodeValidator;
import invitation.listener.InvitationConfig;
import invitation.model.item.ShareText;
import invitation.share.ShareParams;

import java.util.HashMap;

import share.ShareListener;
import share.ShareRecycleViewAdapter;
import share.base.ShareItemBuilder;
import share.item.ShareItem;

import task.manager.TaskListManager;

/**
 * Invitation home screen.
 */
public class InvitationMainUI extends BaseActivity implements
        View.OnClickListener, ShareRecycleViewAdapter.ItemClickListener, ShareListener {

    private ImageView headBg;
    private RecyclingImageView headImg;
    private RecyclingImageView contentImg;
    private TextView actionCode;

    private RecyclerView recyclerView;
    private ShareRecycleViewAdapter shareAdapter;
    /**
     * Controller from the last setupShareList call; onShareItem uses it to run a share.
     */
    private InvitationLinkShareAdapter shareController;

    /**
     * Null until the share text request succeeds; title is used as the invite code, subtitle as
     * the header image URL and link as the content image URL.
     */
    private ShareText shareText;
    /**
     * Entry source from the intent extra "from", or 4 when the extra is missing.
     */
    private int from;

    /**
     * Share parameters from the intent, or the ShareParams defaults; they are passed to the share
     * controller and to the invitation list screen.
     */
    private HashMap<String, Object> params;
    private ImageView inputCodeIcon;
    /**
     * Message ids registered in onCreate; handleMessage reacts to the same three, so the two lists
     * must change together.
     */
    private final int[] messageIds = new int[]{
            40400002,
            40400004,
            40140047,
    };

    @Override
    protected boolean handleMessage(Message msg) {
        // Every registered message leads to the same level recheck, which decides whether the code
        // input icon is visible.
        switch (msg.what) {
            case 40140047:
            case 40400002:
            case 40400004:
                checkInviteLevel();
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(messageIds);
        setContentView(R.layout.invitation_main_new);
    }

    @Override
    protected void onInitView() {
        headImg = (RecyclingImageView) findViewById(R.id.invitation_main_head_img);
        contentImg = (RecyclingImageView) findViewById(R.id.invitation_main_cont);
        headBg = (ImageView) findViewById(R.id.invitation_main_head_bg);
        actionCode = (TextView) findViewById(R.id.invitation_main_action_code);
        recyclerView = (RecyclerView) findViewById(R.id.share_mode_recycler_view);
        inputCodeIcon = (ImageView) findViewById(R.id.iv_input_invite_code);
        findViewById(R.id.invitation_main_back).setOnClickListener(this);
        findViewById(R.id.invitation_main_my_list).setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        ConfigKey.getInt(ConfigKey.ROOKIE_LEVEL, 5);
        inputCodeIcon.setOnClickListener(this);
        InvitationConfig.initEngine();
        TaskListManager.cancelTaskRequest();
        Intent intent = getIntent();
        from = intent.getIntExtra("from", -1);
        // The unchecked cast expects the extra to be stored as a HashMap, as onClick does when it
        // opens the list screen.
        params = (HashMap<String, Object>) intent.getSerializableExtra("params");

        if (from == -1) {
            from = 4;
        }
        if (params == null) {
            params = ShareParams.buildParams(2, 3, 0, 1, "");
        }

        // The logo stays until the header image finishes loading, and then loadHeadImage swaps the
        // background to the gradient.
        headBg.setImageResource(R.drawable.logo_invitation);
        // The result goes through postInvitationResult so that views are touched only on the UI
        // thread.
        InviteApi.getShareText(1, result -> postInvitationResult(result));
        // This runs right after the request is sent, so shareText may still be null here;
        // onShareItem sets the code again before each share.
        setupShareList();
    }

    private void postInvitationResult(ApiResult2 result) {
        Dispatcher.runOnUiThread(() ->  onInvitationLoaded(result));
    }

    private void onInvitationLoaded(ApiResult2 result) {
        // The response can arrive after the screen is closed, and returning early keeps it from
        // touching finished views.
        if (isDestroyed()|| isFinishing()) {
            return;
        }
        // On failure nothing changes, so the logo and whatever text the layout shows stay in
        // place.
        if (result.isSuccess()) {
            shareText = (ShareText) result.getData();
            // The code is shown only when UserLevelChecker reports the configured INVITED_GIFT
            // level, 11 by default, as unlocked.
            UserLevelChecker.checkUserLevel(ConfigKey.getInt(ConfigKey.INVITED_GIFT, 11), isUnlocked -> {
                showCodeState(isUnlocked);
            });
            loadHeadImage(shareText.subtitle);
            loadContentImage(contentImg, shareText.link, 0);
        }
    }

    private void showCodeState(boolean isUnlocked) {
        // Unlocked users see the code in large 27sp text; others see a configurable notice at
        // 14sp, which has a built-in default.
        if (isUnlocked) {
            actionCode.setText(shareText.title);
            actionCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
        } else {
            String text = ConfigKey.getString(ConfigKey.INVITED_LEVEL_NOT_ENOUGH,
                    "在线等级钻石及以上的用户才可邀请");
            actionCode.setText(text);
            actionCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    private void setupShareList() {
        // The adapter is created once and reused, but the controller is rebuilt on every call and
        // replaces shareController.
        if (shareAdapter == null) {
            shareAdapter = new ShareRecycleViewAdapter(this);
        }
        String inviteCode = shareText != null ? shareText.title : null;
        InvitationLinkShareAdapter controller = new InvitationLinkShareAdapter(this, from);
        controller.setShareParams(params);
        controller.setInviteCode(inviteCode);
        // The controller prepares its data before buildFirstItems asks it for the share items.
        controller.onPrepareShareData();

        shareAdapter.addItems(controller.buildFirstItems(new ShareItemBuilder(this, this)));
        shareAdapter.setRecyclerView(recyclerView);
        shareAdapter.setItemClickListener(this);
        shareController = controller;
    }

    private void loadHeadImage(String url) {
        if (!isFinishing()) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            // The same gradient fills the header while the image loads and if the load fails.
            builder.showImageOnLoading(R.drawable.invitation_shape_gradient);
            builder.showImageOnFail(R.drawable.invitation_shape_gradient);
            builder.isRounded(false);
            ImageOptions options = builder.build();
            BaseImageRequestListener listener = new BaseImageRequestListener() {
                @Override
                public void onFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                    // Once the header image is in, the background behind it switches from the logo
                    // to the gradient.
                    headBg.setImageResource(R.drawable.invitation_shape_gradient);
                }
            };
            ImageDisplay.display(null, headImg, url, options, listener);
        }
    }

    private void loadContentImage(RecyclingImageView imageView, String url, int padding) {
        if (imageView == null) {
            return;
        }
        if (!isFinishing()) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(false);
            ImageOptions options = builder.build();
            BaseImageRequestListener listener = new BaseImageRequestListener() {
                @Override
                public void onFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                    if (imageInfo != null) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // Width is the screen width minus 52dp, and height keeps the image's
                        // aspect ratio. Example: on a 1080px screen where dp2px gives 156px for
                        // 52dp, width is 924, and a 600 by 900 image gets height 1386.
                        int width = metrics.widthPixels - ViewHelper.dp2px(InvitationMainUI.this, 52.0F);
                        // The cast requires the image view to sit directly inside a
                        // ConstraintLayout.
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                        params.width = width;
                        // Converting to float before dividing keeps the fraction; integer division
                        // would cut 900 / 600 down to 1.
                        params.height = (int) ((float) imageInfo.getHeight() / imageInfo.getWidth() * width);
                        imageView.setLayoutParams(params);
                    }
                }
            };
            ImageDisplay.display(null, imageView, url, options, listener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invitation_main_back:
                finish();
                break;
            case R.id.invitation_main_my_list:
                Intent intent = new Intent(this, MyInvitationListUI.class);
                // The code is passed only after the share text has loaded, but the params go along
                // in either case.
                if (shareText != null && shareText.title != null) {
                    intent.putExtra("invitation_code", shareText.title);
                }
                intent.putExtra("params", params);
                startActivity(intent);
                break;
            case R.id.iv_input_invite_code:
                showInputCodeDialog();
                break;
        }
    }

    private void showInputCodeDialog() {
        // The handlers below dismiss the dialog themselves: cancel always, confirm only after
        // success or error code -4. Both handlers look up the edit text by its key "content", and
        // its length is capped at 10 characters.
        new CustomDialog.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.invitation_input_code)
                .setWidth(ViewHelper.dp2px(getContext(), 280))
                .setKeepOpen(true)
                .addEditText(R.string.invitation_input_hint,
                        new CustomDialogController.EditTextElement(getContext())
                                .setHeight(ViewHelper.dp2px(getContext(), 36))
                                .setWidth(ViewHelper.dp2px(getContext(), 190))
                                .setGravity(Gravity.START)
                                .setLayoutGravity(Gravity.CENTER)
                                .setMaxLength(10)
                                .setTextSizeSp(15)
                                .setTextColor(R.color.invitation_edit_text)
                                .setKey("content")
                )

                .addButtonFirst(R.string.common_cancel, dialog -> onCancelCode(dialog))
                .addButton(getString(R.string.common_ok), true, dialog -> onConfirmCode(dialog))
                .setMessageEnabled(false)
                .show(this, "");
    }

    private void onCancelCode(CustomDialog dialog) {
        CustomDialogController.DialogElement element = dialog.getController().findElement("content");
        // Hiding the keyboard needs the element's view, so that step is skipped when the element
        // is missing.
        if (element != null) {
            ActivityHelper.hideSoftInput((Activity) getContext(), element.getView());
        }
        dialog.dismiss();
    }

    private void onConfirmCode(CustomDialog dialog) {
        CustomDialogController.DialogElement element = dialog.getController().findElement("content");
        // If the edit text is missing, an empty code is submitted, and the validator's callbacks
        // decide what the user sees.
        String code = "";
        if (element != null) {
            code = ((EditText) element.getView()).getText().toString();
            ActivityHelper.hideSoftInput((Activity) getContext(), element.getView());
        }
        submitCode(code, dialog);
    }

    private void submitCode(String code, CustomDialog dialog) {
        CodeValidator.checkCode(code, new CodeValidator.CodeRedeemCallback() {
            @Override
            public void onSkipped() {
                showToast(getString(R.string.invitation_please_input_code));
            }

            @Override
            public void onSuccess() {
                // Success closes the dialog on the UI thread and then refreshes the invite list.
                Dispatcher.runOnUiThread(() -> dialog.dismiss());
                InviteRequest.getInviteList();
                TaskListManager.cancelTaskRequest();
            }

            @Override
            public void onFailed(int errorCode, int messageRes) {
                showToast(getString(messageRes));
                // Error code -4 is handled like success: after the error toast, the dialog closes
                // and the list is refreshed.
                if (errorCode == -4) {
                    Dispatcher.runOnUiThread(() -> dialog.dismiss());
                    InviteRequest.getInviteList();
                    TaskListManager.cancelTaskRequest();
                }
            }

            @Override
            public void onTimeout() {
                showToast(getString(R.string.invitation_code_time_out));
            }
        }, true, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clear the cached share images off the UI thread
        Dispatcher.runOnCommonThread(() -> StorageUtil.deleteDir(StoragePaths.getPhotosPath() + "/share/"));
    }

    @Override
    public void onItemClick(int position, ShareItem item) {
        // Sharing uses the same INVITED_GIFT level as the code display; a locked user gets a toast
        // with the required level filled into the format string.
        int rookie = ConfigKey.getInt(ConfigKey.INVITED_GIFT, 11);
        UserLevelChecker.checkUserLevel(rookie, isUnlocked -> {
            if (isUnlocked) {
                onShareItem(item);
            } else {
                AppUtils.showToast(String.format(getString(R.string.online_level_more_than_11_participate), rookie));
            }
        });
    }

    private void onShareItem(ShareItem item) {
        // Reading shareText again here picks up the code even when the share list was built before
        // the text arrived.
        if (shareController != null) {
            String inviteCode = null;
            if (shareText != null) {
                inviteCode = shareText.title;
            }
            AppLogger.e("" + inviteCode);
            shareController.setInviteCode(inviteCode);
            shareController.onItemSelected(item);
        }
    }

    private boolean canInputCode() {
        // Code input is allowed only while TaskListManager reports no active task state.
        return !TaskListManager.isTaskStateActive();
    }

    private void checkInviteLevel() {
        // Uses ROOKIE_LEVEL, 5 by default, not the INVITED_GIFT level used for sharing.
        UserLevelChecker.checkUserLevel(ConfigKey.getInt(ConfigKey.ROOKIE_LEVEL, 5), isUnlocked -> {
            updateInputVisibility(isUnlocked);
        });
    }

    private void updateInputVisibility(boolean isUnlocked) {
        // The icon shows only for users whose ROOKIE_LEVEL check is locked and who have no active
        // task; unlocked users never see it.
        if (isUnlocked) {
            inputCodeIcon.setVisibility(View.GONE);
        } else {
            if (canInputCode()) {
                inputCodeIcon.setVisibility(View.VISIBLE);
            } else {
                inputCodeIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Share outcomes are received but ignored by this screen.
     */
    @Override
    public void onShareResult(int event, int arg1, Object arg2) {

    }

    @Override
    public void onShareFailed() {

    }

    @Override
    public void onShareCancelled() {

    }
}
