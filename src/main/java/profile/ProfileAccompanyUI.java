/*
 * Shows the companionship summary between the signed-in user and a target user: both avatars,
 * names and gender icons, a "defeated" percentage, an animated heart carrying a number, and a list
 * of card texts. onInitData fills the header from user cards, starts the background gradient and
 * requests accompany info for the target. The reply comes back through handleMessage;
 * showAccompanyCard then builds the percentage text, starts the heart animation and builds
 * cardTexts. A second message id can insert one more card into that same list. Every path ends in
 * scheduleCardPlay, which hands the list to the adapter after a 500 ms delay, while lifecycle
 * callbacks pause, resume and stop the gradient and animation.
 */
package profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.BarUtils;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.withu.manager.WithuRequest;
import cn.velmeria.withu.model.WithuCard;

import com.opensource.svgaplayer.SVGAImageView;

import common.ApiUrls;
import common.image.AvatarOrnamentHelper;
import common.svga.SvgaManager;
import common.ui.BaseActivity;
import common.ui.HybridUI;
import common.util.StoragePaths;
import common.util.UserCardManager;

import friend.FriendHomeUI;

import java.lang.ref.WeakReference;
import java.util.List;

import profile.adapter.ProfileAccompanyAdapter;
import profile.helper.AccompanyCardBuilder;
import profile.label2.ProfileMetrics;
import profile.label2.RgbColor;
import profile.widget.AutoChangeColorView;

/**
 * Also serves as the SvgaCallback for the heart animation, so onLoaded and onFailed receive the
 * result of the load started in playHeartAnim.
 */
public class ProfileAccompanyUI extends BaseActivity implements SvgaManager.SvgaCallback {
    /**
     * Set on the first 40030042 message, and every later message with that id is ignored, so
     * handleRankResult runs at most once per activity instance.
     */
    private boolean rulesRequested = false;

    private RecyclerView detailsList;
    private ProfileAccompanyAdapter adapter;

    //svga
    private SVGAImageView svgaView;

    private RecyclingImageView meAvatar;
    private TextView meNameView;
    private LinearLayout meNameLayout;
    private ImageView meGenderIcon;

    private TextView proportionView;

    private RecyclingImageView targetAvatar;
    private TextView targetNameView;
    private LinearLayout targetNameLayout;
    private ImageView targetGenderIcon;

    private AutoChangeColorView bgColorView;


    private ImageButton backButton;
    private ImageView helpIcon;

    /**
     * Rounded avatar options built once in buildImageOptions, with the same failure drawable shown
     * while loading and on error; they are shared by both avatars.
     */
    private ImageOptions avatarOptions;

    private int targetUserId;

    /**
     * Ids registered in onInitView and dispatched in handleMessage: the first goes to
     * handleAccompanyInfo and the second to handleRankResult.
     */
    private static final int[] MSG_IDS = new int[]{
            40030019,
            40030042
    };

    private DelayHandler delayHandler;
    private Runnable refreshTask;

    /**
     * Null until accompany info for the target arrives, and scheduleCardPlay posts nothing while
     * it is null; showRankCard inserts into this same list, so the adapter gets both kinds of
     * card.
     */
    private List<SpannableStringBuilder> cardTexts;

    /**
     * @param context 上下文
     * @param targetId 目标用户 id
     */
    public static void start(Context context, int targetId) {
        // A missing context or a zero id starts nothing; zero is also the default that onInitData
        // reads back when the extra is absent.
        if (context == null || targetId == 0) {
            return;
        }
        Intent intent = new Intent(context, ProfileAccompanyUI.class);
        intent.putExtra("target_user_id", targetId);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message message) {
        switch (message.what) {
            case 40030019:
                handleAccompanyInfo(message);
                break;
            case 40030042:
                if(!rulesRequested) {
                    rulesRequested = true;
                    handleRankResult(message);
                }
                break;
        }
        // Returns false for every id, including the two handled here.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_profile_accompany);
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBarKeyboard(true);
    }
    @Override
    protected void setStatusBarLowVersion() {
        super.setStatusBarKeyboard(true);
    }


    @Override
    protected void onInitView() {
        initViews();

        registerMessages(MSG_IDS);
    }

    private void initViews() {
        detailsList = $(R.id.recycle_accompany_details);
        // Vertical scrolling is turned off in the layout manager, so the list itself never
        // scrolls.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        detailsList.setLayoutManager(linearLayoutManager);

        svgaView = $(R.id.svga_accompany);

        meAvatar = $(R.id.avatar_accompany_me);
        meNameView = $(R.id.tv_accompany_name_me);

        proportionView = $(R.id.tv_accompany_proportion);

        targetAvatar = $(R.id.avatar_accompany_target);
        targetNameView = $(R.id.tv_accompany_name_target);

        meGenderIcon = $(R.id.iv_accompany_gender_me);
        targetGenderIcon = $(R.id.iv_accompany_gender_target);

        targetNameLayout = $(R.id.ll_accompany_name_target);
        meNameLayout = $(R.id.ll_accompany_name_me);

        bgColorView = $(R.id.auto_change_accompany_bg);

        backButton = $(R.id.ib_back);
        helpIcon = $(R.id.iv_help);

        // Top margin for both the back and help buttons is the status bar height plus 1 dp, so
        // they sit just below the status bar.
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        backParams.setMargins(0, BarUtils.getStatusBarHeight() + ViewHelper.dp2px(this, 1), 0, 0);
        backButton.setLayoutParams(backParams);
        backButton.setOnClickListener(this::onBackClick);

        RelativeLayout.LayoutParams helpParams = (RelativeLayout.LayoutParams) helpIcon.getLayoutParams();
        helpParams.setMargins(0, BarUtils.getStatusBarHeight() + ViewHelper.dp2px(this, 1), 0, 0);
        helpIcon.setLayoutParams(helpParams);
        helpIcon.setOnClickListener(this::onHelpClick);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }


    private void onHelpClick(View view) {
        String url = ApiUrls.getClientUrl() + "/accompany/rule_explain";
        HybridUI.openUrlWithProgress(getContext(),url,false);
    }

    @Override
    protected void onInitData() {
        // The gradient starts here; onPause pauses it, onResume resumes it and onDestroy stops it.
        bgColorView.setColors(RgbColor.getFirstGradient(this), RgbColor.getLastGradient(this)).useDefaultDuration()
                .startDefaultTransition();

        adapter = new ProfileAccompanyAdapter(this);
        detailsList.setAdapter(adapter);

        buildImageOptions();

        // A missing extra gives 0, which start() never sends.
        targetUserId = getIntent().getIntExtra("target_user_id", 0);
        AvatarOrnamentHelper.loadAvatar(targetUserId, targetAvatar, avatarOptions);
        AvatarOrnamentHelper.loadAvatar(MasterManager.getMasterId(), meAvatar, avatarOptions);
        targetAvatar.setOnClickListener(this::onTargetAvatarClick);

        ViewHelper.setEllipsize(meNameView, MasterManager.getMasterName(), 70);

        // requestCard is given a null callback, and the returned card is read straight away for
        // the name, the margin and the gender icon.
        UserCard targetCard = UserCardManager.requestCard(targetUserId, null);
        ViewHelper.setEllipsize(targetNameView, targetCard.getUserName(), 70);
        adjustNameMargin(targetCard.getUserName(), targetNameLayout, false);

        adjustNameMargin(MasterManager.getMasterName(), meNameLayout, true);

        UserCard meCard = UserCardManager.requestCard(MasterManager.getMasterId(), null);

        // Gender type 1 picks the male icon; every other value gets the female icon.
        meGenderIcon.setImageResource((meCard.getGenderType() == 1) ? R.drawable.profile_accompany_male : R.drawable.profile_accompany_female);

        targetGenderIcon.setImageResource((targetCard.getGenderType() == 1) ? R.drawable.profile_accompany_male : R.drawable.profile_accompany_female);

        // The dialog is dismissed on an error reply in handleAccompanyInfo, in showAccompanyCard,
        // or in handleRankResult.
        showWaitingDialog(R.string.common_loading_data);
        WithuRequest.getAccompanyInfo(targetUserId);
    }


    private void onTargetAvatarClick(View view) {
        openFriendHome(targetUserId);
    }

    private void openFriendHome(int userId) {
        FriendHomeUI.start(getContext(), userId, 23, 2, ProfileAccompanyUI.class.getSimpleName());
    }

    private void buildImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    /**
     * Short names get an extra side margin: one character gives 33 dp, two characters give 27 dp,
     * and longer or empty names keep the layout's margins. The signed-in user's row gets a left
     * margin and the target's row a right margin, each with a 10 dp top margin.
     */
    private void adjustNameMargin(String name, LinearLayout nameLayout, boolean me) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        int weight = -1;
        if (name.length() < 2) {
            weight = ViewHelper.dp2px(this, 33);
        } else if (name.length() < 3) {
            weight = ViewHelper.dp2px(this, 27);
        }

        if (weight != -1) {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nameLayout.getLayoutParams();
            if (me) {
                layoutParams.setMargins(weight, ViewHelper.dp2px(this, 10), 0, 0);
            } else {
                layoutParams.setMargins(0, ViewHelper.dp2px(this, 10), weight, 0);
            }
            nameLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Renders the number as centred white text in a StaticLayout and passes it to the dynamic item
     * under the key "img_profileAccomanyValueKey". It then loads the heart animation with that
     * item, and the result arrives in onLoaded or onFailed.
     */
    private void playHeartAnim(int proportionNum) {

        if (svgaView.a()) {
            svgaView.d();
        }


        com.opensource.svgaplayer.e_2 dynamicItem = new com.opensource.svgaplayer.e_2();

        String mText = String.valueOf(proportionNum);

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        // Up to 6 digits use size 42 and 7 or more use 34; TextPaint.setTextSize takes raw pixels,
        // not sp.
        if (mText.length() < 7) {
            textPaint.setTextSize(42);
        } else {
            textPaint.setTextSize(34);
        }
        StaticLayout text = new StaticLayout(mText, 0, mText.length(), textPaint, 0, Layout.Alignment.ALIGN_CENTER, 1, 0, false);

        dynamicItem.a(text, "img_profileAccomanyValueKey");

        // The animation is copied from assets to storage only when the stored copy does not exist
        // yet; later calls load the stored file.
        if (!StorageUtil.isExists(StoragePaths.getAccompanyRoomSvgaFile("accompany_heart_anim7.svga"))) {
            StorageUtil.copyAsset(AppUtils.getContext().getAssets(), "accompanyanim/accompany_heart_anim7.svga", StoragePaths.getAccompanyRoomSvgaFile("accompany_heart_anim7.svga"));
        }

        SvgaManager.getInstance().loadAnimationWithEntity(StoragePaths.getAccompanyRoomSvgaFile("accompany_heart_anim7.svga"), dynamicItem, this);
    }

    private void handleAccompanyInfo(Message message) {
        // arg1 0 means success. A card whose accompany id is not targetUserId is dropped here
        // without further action.
        if (message.arg1 == 0) {
            WithuCard card = (WithuCard) message.obj;
            if (card != null && card.getAccompanyID() == targetUserId) {
                showAccompanyCard(card);
            }
        } else {
            dismissWaitingDialog();
        }
    }


    private void showAccompanyCard(WithuCard withuCard) {
        dismissWaitingDialog();
        if (withuCard == null) {
            return;
        }
        // Views are left untouched once the activity is no longer running.
        if (!ActivityHelper.isActivityRunning(this)) {
            return;
        }

        String defeatedFormat = getString(R.string.profile_accompany_defeated_percent);
        double defeatPercent = withuCard.getDefeatNum();
        // The raw defeat number is divided by 10 before display, so 856 is shown as 85.6 inside
        // the resource format.
        defeatPercent/=10;
        String defeatedString = String.format(defeatedFormat, String.valueOf(defeatPercent));
        //动态设置字体大小和颜色。
        String prefix = getString(R.string.profile_accompany_defeated_prefix);
        String suffix = getString(R.string.profile_accompany_defeated_prefix2);

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        SpannableString defeatSpan = new SpannableString(defeatedString);
        // The colour and size spans cover the text between the prefix length and the suffix length
        // from the end. For the span to hit the number, the format resource must begin with the
        // prefix text and end with the suffix text. For example, with a prefix of 4 characters, a
        // suffix of 3 and a 14-character string, characters 4 to 10 are styled.
        defeatSpan.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.profile_accompany_details_yellow)), prefix.length(),
                defeatedString.length() - suffix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        defeatSpan.setSpan(new AbsoluteSizeSpan(ViewHelper.sp2px(this, 22)), prefix.length(),
                defeatedString.length() - suffix.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableBuilder.append(defeatSpan);
        proportionView.setText(spannableBuilder);

        // The frequency value is divided by 60 and rounded up: 125 becomes ceil(2.083) = 3, and 0
        // stays 0.
        playHeartAnim((int)Math.ceil(withuCard.getFrequencyValue() / 60.0));
        // cardTexts is assigned only here; showRankCard later inserts into this list.
        cardTexts = AccompanyCardBuilder.buildCardTexts(this, withuCard);

        scheduleCardPlay();
    }

    /**
     * The dialog is dismissed first. The list is then shown unchanged on an error, null data, a
     * ProfileMetrics whose getWidth differs from targetUserId, or getSpacing of 0 or less;
     * otherwise a rank card is inserted first.
     */
    private void handleRankResult(Message message) {
        dismissWaitingDialog();
        if (message.arg1 == 0) {

            ProfileMetrics metricslabelInf = (ProfileMetrics) message.obj;

            if (metricslabelInf == null || metricslabelInf.getWidth() != targetUserId || metricslabelInf.getSpacing() <= 0) {
                scheduleCardPlay();
            } else {
                showRankCard(metricslabelInf);
            }
        } else {
            scheduleCardPlay();
        }
    }

    private void showRankCard(ProfileMetrics labelInfo) {
        if (!ActivityHelper.isActivityRunning(this)) {
            return;
        }
        SpannableStringBuilder spannableStringBuilder = AccompanyCardBuilder.buildCpText(this, labelInfo);
        if(spannableStringBuilder!=null){
            // The rank text goes in before the last entry, so [A, B, C] becomes [A, B, R, C]. A
            // null builder adds nothing, but the list is still rescheduled.
            cardTexts.add(cardTexts.size() - 1, spannableStringBuilder);
        }

        scheduleCardPlay();
    }

    //延迟刷新适配器
    private void scheduleCardPlay() {
        // Posts a task that hands cardTexts to the adapter 500 ms later. Each call replaces
        // delayHandler and refreshTask, which onDestroy uses to remove the pending task.
        if (cardTexts != null) {
            delayHandler = new DelayHandler();
            refreshTask = new AdapterRefreshTask(this, cardTexts);
            delayHandler.postDelayed(refreshTask, 500L);
        }
    }

    /**
     * Holds the activity only through a WeakReference, so a pending post does not keep it
     * reachable; if it has been collected, run does nothing.
     */
    private static class AdapterRefreshTask implements Runnable {
        private WeakReference<ProfileAccompanyUI> uiRef;
        private List<SpannableStringBuilder> texts;

        private AdapterRefreshTask(ProfileAccompanyUI ui, List<SpannableStringBuilder> texts) {
            this.uiRef = new WeakReference<>(ui);
            // Keeps the same list object, not a copy, so an insert made by showRankCard before the
            // task runs is also seen by this task.
            this.texts = texts;
        }

        @Override
        public void run() {
            ProfileAccompanyUI ui = uiRef.get();
            if (ui != null) {
                ui.adapter.setItems(texts);
            }
        }
    }

    /**
     * Empty Handler subclass created with the no-argument constructor, so it posts to the looper
     * of the thread that calls scheduleCardPlay.
     */
    private static class DelayHandler extends Handler {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (svgaView != null && svgaView.a()) {
            svgaView.d();
        }

        // The gradient is stopped here for good, whereas onPause only pauses it.
        if (bgColorView != null) {
            bgColorView.stopTransition();
        }

        // Removes the adapter refresh if it is still pending.
        if (delayHandler != null && refreshTask != null) {
            delayHandler.removeCallbacks(refreshTask);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        //背景渐变
        bgColorView.resumeTransition();

        if (!svgaView.a()) {
            svgaView.b();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        svgaView.d();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // RGB 渐变层停止
        bgColorView.pauseTransition();
    }

    /**
     * Receives the drawable loaded for playHeartAnim and shows it in svgaView.
     */
    @Override
    public void onLoaded(com.opensource.svgaplayer.SVGADrawable drawable) {
        svgaView.setImageDrawable(drawable);
        svgaView.b();
    }

    @Override
    public void onFailed() {
        svgaView.d();
    }
}
