/*
 * Shows one moment's details with a comment input box docked below them. launch packs Params into
 * an Intent and does not start a new screen when an existing instance of this activity already
 * holds the same moment. onInitData reads those extras and shows either the passed moment or a
 * loading placeholder. It then has DetailsRequest fetch fresh details: a result refreshes the
 * details fragment, and code -118 swaps in a deleted-moment placeholder. The keyboardVisible and
 * inputActive flags, fed by the layout size listener and the input box observer, decide when a
 * touch outside the box hides its panel; onTextSend cleans the text and hands it to the fragment's
 * sendComment.
 */
package moment.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MomentApi;

import booter.ActivityBooter;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.widget.InputMethodRelativeLayout;

import common.ui.BaseActivity;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.inputbox.TypicalInputBox;
import common.widget.inputbox.core.FunctionConfig;
import common.widget.inputbox.core.InputBoxObserver;

import friend.manager.FriendRecordHelper;

import home.widget.MaxLengthFilter;

import java.util.List;

import moment.data.MomentTypeManager;
import moment.feed.image.GifPlayer;
import moment.model.MomentInfo;

/**
 * 动态详情
 */

public class MomentDetailsNewUI extends BaseActivity implements InputMethodRelativeLayout.OnSizeSoftChangedListener,
        TypicalInputBox.SendListener, InputBoxObserver.FunctionStateListener, MomentDetailsBaseFragment.ReplyListener {
    
    /**
     * Set only by onSizeChange; isInputActive ORs it with inputActive.
     */
    private boolean keyboardVisible = false;
    
    private FrameLayout detailsContainer;
    private TypicalInputBox inputBox;
    /**
     * Created on the first showDetails call; later calls only pass the new moment to updateMoment.
     * It stays null while only the placeholder is shown, so onTextSend then drops the comment and
     * onSizeChange skips scrolling.
     */
    private MomentDetailsBaseFragment detailsFragment;
    private MomentDetailsEmptyFragment emptyFragment;
    /**
     * Never null once onInitData has run: it is either the passed moment or a stub holding only
     * the user id and moment id. It is not replaced when the fetched details arrive. launch reads
     * it through getMomentInfo to detect a duplicate open.
     */
    private MomentInfo momentInfo;
    private DetailsRequest request;
    private InputMethodRelativeLayout inputRoot;
    private boolean inputActive = false;// 输入框是否处于激活状态
    /**
     * -1 means no tracking; a -118 result reports this id to FriendRecordHelper with value 2.
     */
    private int trackId = -1;//跟踪打点

    @Override
    public void onEmojiSend(EmojiInfo emojiInfo) {

    }

    /**
     * Launch options built in one of two ways: by user id plus moment id, or by a full MomentInfo,
     * with the other fields left at 0, null or false. Setters return this so calls can be chained.
     */
    public static class Params {

        private int userId;
        private int trackId;
        private String momentId;
        private MomentInfo momentInfo;
        private boolean openSoftKeyboard = false;
        /**
         * Passed to the details fragment. A value above 0, together with a passed moment that has
         * comments, also shows a waiting dialog until the details request completes.
         */
        private int selection = 0;

        public Params(int userId, String momentId) {
            this.userId = userId;
            this.momentId = momentId;
        }

        public Params(MomentInfo momentInfo) {
            this.momentInfo = momentInfo;
        }

        public Params setOpenSoftKeyboard(boolean openSoftKeyboard) {
            this.openSoftKeyboard = openSoftKeyboard;
            return this;
        }

        public Params setTrackId(int trackId) {
            this.trackId = trackId;
            return this;
        }

        public Params setSelection(int selection){
            this.selection = selection;
            return this;
        }

        /**
         * Writes every field, nulls included, under the keys onInitData reads back. A missing
         * momentInfo therefore arrives as a null extra, and the ids are used instead.
         */
        public Intent toIntent() {
            Intent intent = new Intent();
            intent.putExtra("need_open_softkeyboard", openSoftKeyboard);
            intent.putExtra("user_id", userId);
            intent.putExtra("key_track_id", trackId);
            intent.putExtra("moment_id", momentId);
            intent.putExtra("moment_info", momentInfo);
            intent.putExtra("selection", selection);
            return intent;
        }
    }
    

    public static void launch(Context context, Params params) {
        // Without a connection only a toast is shown and no screen is started.
        if (!NetworkHelper.isConnected(context)) {
            AppUtils.showToast(context.getText(R.string.common_network_unavailable));
            return;
        }

        ActivityBooter.SplashState splash = ActivityBooter.findState(MomentDetailsNewUI.class);

        // 目标页面存在，判断ID是否相同
        if (splash != null && splash.isOfType(MomentDetailsNewUI.class)) {
            MomentDetailsNewUI ui = (MomentDetailsNewUI) splash.getActivity();
            MomentInfo info = ui.getMomentInfo();

            // With no momentInfo in params, a match needs a non-empty current id equal to
            // params.momentId and the same user id. For example, current moment "a" of user 5
            // against Params(5, "a") counts as the same, so launch returns. Otherwise the two
            // MomentInfo objects are compared with equals; a null current info is never a match.
            boolean same = false;
            if (info != null) {
                if (params.momentInfo == null) {
                    String momentId = info.getMomentId();
                    same = !TextUtils.isEmpty(momentId) && momentId.equals(params.momentId) && info.getUserId() == params.userId;
                } else {
                    same = info.equals(params.momentInfo);
                }
            }
            if (same) {
                return;
            }
        }

        // Reached when no matching instance exists; the Intent gets no extra flags.
        Intent intent = params.toIntent();
        intent.setClass(context, MomentDetailsNewUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this runs before
        // super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_moment_details_new);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        detailsContainer = (FrameLayout) findViewById(cn.velmeria.lmkit.R.id.container);
        inputBox = (TypicalInputBox) findViewById(R.id.moment_input_box);

        inputRoot = (InputMethodRelativeLayout) findViewById(R.id.input_root);
        inputRoot.setOnSizeChangedListener(this);

        inputBox.setActivity(this);
        inputBox.resetSideShortCuts(false);
        inputBox.setFaceSimpleMode(false);
        inputBox.setTipsEnabled(false);
        inputBox.setShortCuts(2, (List) null);
        inputBox.bindCenterShortCuts(0);
        inputBox.getEditText().setHint(R.string.moment_comment_tip);
        inputBox.setOnSendListener(this);
        // The same 50-character cap and toast are applied twice: as the EditText's only input
        // filter (setFilters replaces earlier ones) and again in afterTextChanged through
        // limitText.
        inputBox.getEditText().setFilters(new InputFilter[]{new MaxLengthFilter(50, new MaxLengthFilter.OnBeyondListener() {
            @Override
            public void onBeyond() {
                showToast(getString(R.string.common_max_input_tips, "50"));
            }
        })});
        inputBox.getInputBoxObserver().addFunctionStateListener(this);

        inputBox.setOnTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                MaxLengthFilter.limitText(inputBox.getEditText(), 50, new MaxLengthFilter.OnBeyondListener() {
                    @Override
                    public void onBeyond() {
                        showToast(getString(R.string.common_max_input_tips, "50"));
                    }
                });
            }
        });
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        
        Intent intent = getIntent();
        trackId = intent.getIntExtra("key_track_id", -1);
        // A null moment_info means the caller gave only ids; user_id then defaults to -1.
        MomentInfo info = (MomentInfo) intent.getSerializableExtra("moment_info");

        int userId;
        String momentId;
        if (info == null) {
            userId = intent.getIntExtra("user_id", -1);
            momentId = intent.getStringExtra("moment_id");
            String tips = getString(cn.velmeria.lmkit.R.string.ptr_loading);
            // Loading placeholder shown until the request answers; with a passed moment the
            // details appear at once.
            showEmptyState(tips);
        } else {
            userId = info.getUserId();
            momentId = info.getMomentId();
            showDetails(info);
        }

        this.momentInfo = info;
        if (momentInfo == null) {
            momentInfo = new MomentInfo();
            momentInfo.setUserId(userId);
            momentInfo.setMomentId(momentId);
        }

        // Details are fetched in both cases. The callback captures the originally passed info,
        // which may be null; handleDetailsResult later uses it for the liked flag and deletion
        // handling.
        request = new DetailsRequest();
        request.setCallback(createCallback(info));
        request.request(userId, momentId);

        if (getIntent().getBooleanExtra("need_open_softkeyboard", false)) {
            // An empty hint makes onReply fall back to the default comment tip.
            onReply("");
        }
        if (getIntent().getIntExtra("selection",0) > 0 && info != null && !info.getComments().getMoments().isEmpty()){
            // Shown without a timeout; handleDetailsResult dismisses it first thing on any result.
            showWaitingDialogWithoutTimeout("");
        }
    }

    private void showDetails(MomentInfo info) {
        // Makes the input box visible again; showEmptyState hides it.
        inputBox.setVisibility(View.VISIBLE);
        if (detailsFragment == null) {
            detailsContainer.removeAllViews();
            int type;
            int infoType = info.getType();
            // Moment types 2, 3 and 4 use fragment type 1 and every other type uses 0; for
            // example, type 3 gives 1 and type 5 gives 0.
            if (infoType == 2
                    || infoType == 3
                    || infoType == 4) {
                type = 1;
            } else {
                type = 0;
            }
            detailsFragment = MomentDetailsBaseFragment.newInstance(type, info, getIntent().getIntExtra("selection", 0));
            detailsFragment.setReplyListener(this);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(cn.velmeria.lmkit.R.id.container, detailsFragment);
            // commitAllowingStateLoss lets the commit run even after state has been saved, as can
            // happen when an async result arrives late, instead of throwing.
            transaction.commitAllowingStateLoss();
        } else {
            detailsFragment.updateMoment(info);
        }
    }

    private void showEmptyState(final String tips) {
        // Wrapped in runOnUiThread because it is also reached from the request callback; on the UI
        // thread it runs immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inputBox.setVisibility(View.INVISIBLE);
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                if (detailsFragment != null && detailsFragment.isAdded()) {
                    transaction.remove(detailsFragment);
                }
                // The placeholder fragment is created and placed only once; later calls just
                // update its text.
                if (emptyFragment == null) {
                    emptyFragment = MomentDetailsEmptyFragment.newInstance(tips);
                    transaction.replace(cn.velmeria.lmkit.R.id.container, emptyFragment);

                } else {
                    emptyFragment.setTips(tips);
                }
                transaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isInputActive()) {
            // While the keyboard or a function panel is up, a press outside the box's visible
            // rectangle hides the panel. The event is still dispatched normally afterwards.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                Rect rect = new Rect();
                if (inputBox.getGlobalVisibleRect(rect) && !rect.contains((int) ev.getX(), (int) ev.getY()))
                    inputBox.hideInputPanel();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isInputActive() {
        return keyboardVisible || inputActive;
    }

    @Override
    public void onReply(CharSequence hint) {
        inputBox.tryShow();
        // TextUtils.isEmpty also covers null, so both null and "" restore the default tip.
        if (TextUtils.isEmpty(hint)) {
            hint = getString(R.string.moment_comment_tip);
        }
        inputBox.getEditText().setHint(hint);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back first closes an open keyboard or panel and is consumed; only when nothing was
            // closed does it reach the default handling.
            if (inputBox != null && inputBox.closeCurrentFunction()) {// 点击后退键，优先关闭键盘
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTextSend(CharSequence text) {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }

        // Trims first and then turns tabs and newlines into spaces, so " hi\nthere\t" becomes "hi
        // there". Input such as "\n\n" trims to empty and gets the empty-content toast.
        String content = text.toString().trim().replace("\t", " ").replace("\n", " ");
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.message_toast_content_empty);
            return;
        }

        // The box is hidden, cleared and reset to the default hint before sending. With no details
        // fragment, the text is discarded.
        inputBox.tryHide();
        inputBox.getEditText().setText("");
        inputBox.getEditText().setHint(R.string.moment_comment_tip);
        if (detailsFragment != null) {
            detailsFragment.sendComment(content);
        }
    }

    @Override
    public void onSizeChange(boolean shown, int w, int h) {
        keyboardVisible = shown;
        if (shown && detailsFragment != null && detailsFragment.isAdded()) {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Scrolls the reply target just above the input box: a visible frame bottom of 1200
            // and a box height of 150 give 1050.
            detailsFragment.scrollToReplyPosition(rect.bottom - inputBox.getHeight());
        }
    }

    @Override
    public void onFunctionShown(FunctionConfig config) {
        // Set and cleared by the input box observer's function callbacks; read by isInputActive.
        inputActive = true;
    }

    @Override
    public void onFunctionHidden(FunctionConfig config) {
        inputActive = false;
    }

    /**
     * Binds the originally passed info, possibly null, into the result handling.
     */
    private CompletionCallback<MomentInfo> createCallback(final MomentInfo info) {
        return new CompletionCallback<MomentInfo>() {
            @Override
            public void onCompleted(final ApiResult2<MomentInfo> result2) {
                handleDetailsResult(info, result2);
            }
        };
    }

    private void handleDetailsResult(final MomentInfo info, final ApiResult2<MomentInfo> result2) {
        dismissWaitingDialog();
        // The result code is read before the success check because the failure branch needs it.
        final int code = (Integer) result2.getExtra();

        if (result2.isSuccess()) {
            // A success with no data changes nothing, so a loading placeholder stays on screen.
            if (result2.getData() == null) {
                return;
            }
            // Posted to the activity handler so the fragment and list updates run there rather
            // than on the callback's thread.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    MomentInfo momentInfo = result2.getData();
                    if (info != null && momentInfo != null) {
                        // The fetched moment takes its liked state from the passed moment: true
                        // becomes 1, false becomes 0.
                        momentInfo.setLiked(info.isLiked() ? 1 : 0);
                    }
                    showDetails(momentInfo);
                    MomentTypeManager.updateItem(momentInfo);
                }
            });
        } else {
            // Failure codes other than -118 are ignored.
            if (code == -118) {
                // 当前动态不存在
                if (info != null) {
                    // With a passed moment, the placeholder and message 40200033 only follow when
                    // its state is 0. Without one, the placeholder is always shown.
                    if (info.getState() == 0) {
                        showEmptyState(getString(R.string.moment_moment_deleted));
                        MessageProxy.sendMessage(40200033, info);
                    }
                } else {
                    showEmptyState(getString(R.string.moment_moment_deleted));
                }
                if (trackId != -1) {
                    FriendRecordHelper.updateFriendRecord(trackId, 2);
                }
            }
        }
    }

    /**
     * Read by launch to compare against a new request.
     */
    public MomentInfo getMomentInfo() {
        return momentInfo;
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Every message is reported as unhandled.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Detaches the activity so a response arriving after destruction finds a null callback and
        // is dropped in deliver.
        request.setCallback(null);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Resets the shared GIF player after this screen finishes.
        GifPlayer.getInstance().reset();
    }

    /**
     * Being static, this holds no reference to the activity. The API call's callback points at
     * this object, so clearing its callback cuts the link to the activity.
     */
    private static class DetailsRequest {

        private CompletionCallback<MomentInfo> callback;

        private void setCallback(CompletionCallback<MomentInfo> callback) {
            this.callback = callback;
        }

        private void request(int userId, String momentId) {
            // Each call starts a new request, and every response goes to whatever callback is set
            // when it arrives.
            MomentApi.getMomentDetails(userId, momentId, new CompletionCallback<MomentInfo>() {
                @Override
                public void onCompleted(ApiResult2<MomentInfo> result) {
                    deliver(result);
                }
            });
        }

        private void deliver(ApiResult2<MomentInfo> result2) {
            if (callback != null) {
                callback.onCompleted(result2);
            }
        }
    }
}
