/*
 * Builds and drives the start page of single matching: it inflates the start layout into the
 * shared content area, shows the online count for the chosen target gender and lets the user pick
 * boys or girls. The start button asks for microphone permission, then sets matching and sends the
 * message the activity turns into the matching view. The gender choice is kept in UserSettings and
 * in SingleMatchManager, whose manualStop flag also picks which online count is shown. The
 * requesting and matching flags keep the page from rebuilding or starting twice.
 */
package call.singlematch.ui;

import android.app.Activity;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import api.cpp.request.RandomMatchRequest;

import call.singlematch.b.OnlineStats;
import call.singlematch.manager.SingleMatchManager;
import call.singlematch.widget.SingleMatchBgLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.base.model.UserInfoCallback;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;

import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;
import common.prefs.UserSettings;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import java.util.List;

public class SingleMatchStartPresenter extends SubPresenter<SingleMatchNewUI> implements View.OnClickListener {

    private FrameLayout contentLayout;
    private View root;
    private boolean matching;


    //开始页相关
    private TextView boyText;
    private TextView girlText;
    private TextView onlineText;

    private ImageView boyIcon;
    private ImageView girlIcon;
    private ImageView cosmonautIcon;

    private View startButton;

    /**
     * Set by showStartPage and cleared only by setMatching, so further showStartPage calls are
     * ignored until a match starts.
     */
    private boolean requesting = false;

    private String[] permissions = new String[]{"android.permission.RECORD_AUDIO"};

    public SingleMatchStartPresenter(SingleMatchNewUI ui) {
        super(ui);
        contentLayout = findView(R.id.single_match_conent);
        // States 0 and 1 open on the start page; other states leave it uninflated here.
        int currentPageState = ui.getIntent().getIntExtra("current_page_sate", 0);
        if (currentPageState == 0 || currentPageState == 1) {
            showStartPage(false);
        }
    }

    public void showStartPage(boolean goOn) {
        if (requesting) return;
        requesting = true;

        // A connected state is moved back to matching before the page is rebuilt.
        if (SingleMatchManager.getMatchType() == SingleMatchManager.STATE_CONNECTED) {
            SingleMatchManager.setMatchType(SingleMatchManager.STATE_MATCHING);
        }

        SingleMatchBgLayout bgLayout = findView(R.id.single_match_bg);
        if (bgLayout.isChanged()) {
            bgLayout.restore();
        }
        matching = false;
        // Snapshot 1 marks the start page as current; onMessage and the activity's routing read
        // it.
        SingleMatchManager.matchCountSnapshot = 1;
        // Clears whatever page the shared content area held before the freshly inflated start
        // layout is added.
        contentLayout.removeAllViews();

        LayoutInflater mInflater = LayoutInflater.from(getContainer().getContext());
        root = mInflater.inflate(R.layout.single_start_match_layout, null);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(root, lp);

        findView(R.id.header_layout).setVisibility(View.VISIBLE);
        findView(R.id.single_match_title_exit).setVisibility(View.GONE);
        onlineText = findView(R.id.tv_single_match_current_person);
        boyText = findView(R.id.tv_single_match_boy);
        girlText = findView(R.id.tv_single_match_girl);
        boyIcon = findView(R.id.iv_single_match_boy);
        girlIcon = findView(R.id.iv_single_match_girl);
        cosmonautIcon = findView(R.id.iv_single_chat_sex_bg);
        startButton = findView(R.id.button_start_match);

        startButton.setOnClickListener(this);
        findView(R.id.llt_single_match_girl).setOnClickListener(this);
        findView(R.id.llt_single_match_boy).setOnClickListener(this);
        findView(R.id.btn_exit).setOnClickListener(this);

        // goOn true labels the button to continue, false to start.
        if (goOn) {
            ((TextView) startButton).setText(getContainer().getString(R.string.single_match_goon));
        } else {
            ((TextView) startButton).setText(getContainer().getString(R.string.single_match_start));
        }

        // Runs last because it writes into the text and icon views just looked up.
        refreshGender();
    }

    @Override
    protected boolean onMessage(Message msg) {
        // Messages pass to super.onMessage only while the page is inflated, no match is starting
        // and snapshot is 1; otherwise this returns true at once.
        if (root == null) return true;
        if (matching) return true;
        if (SingleMatchManager.matchCountSnapshot != 1) return true;
        return super.onMessage(msg);
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        // Message 40190026 only logs and refreshes the online label; its contents are not read.
        return builder
                .add(40190026, msg -> refreshOnlineDescribe(msg))
                .getMessages();
    }

    private void refreshOnlineDescribe(Message msg) {
        AppLogger.d("SingleMatchStartPresenter-->refreshOnlineDescribe");
        refreshOnlineCount();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                SingleMatchManager.setMatchType(SingleMatchManager.STATE_ENDED);
                getContainer().finish();
                break;
            case R.id.button_start_match:
                requestRecordPermission();
                break;
            case R.id.llt_single_match_boy:
                // Boy saves choice 1 before updating views and girl saves 2 after; either way
                // refreshGender later restores it.
                UserSettings.setSingleMatchSelectSex(1);
                selectBoy();
                break;
            case R.id.llt_single_match_girl:
                selectGirl();
                UserSettings.setSingleMatchSelectSex(2);
                break;
        }
    }

    public void requestRecordPermission() {
        // 单个权限申请
        PermissionHelper.getInstance().requestEachPermissions(getContainer(), permissions, new PermissionResultListener() {
            @Override
            public void onRationaleNeeded(String permission) {
            }

            @Override
            public void onGranted(String permission) {
                startMatch();
            }

            @Override
            public void onDenied(String permission) {
                PermissionDialogUtil.getInstance().showRationaleDialog((Activity) getContainer(), R.string.permission_denied_dialog_record, (view, confirmed) -> {
                });
            }
        });
    }

    public void startMatch() {
        // Guards against a second start while matching is already set.
        if (isMatching()) {
            return;
        }
        // When offline, the old toast is cancelled before a network error toast, and matching
        // stays false.
        if (!NetworkHelper.isConnected(getContainer())) {
            AppUtils.cancelOldToast();
            AppUtils.showNewToast(R.string.common_network_error_2);
            return;
        }
        setMatching(true);//开始匹配状态
        // This is the same id the activity maps to showing the matching view.
        MessageProxy.sendMessage(40260037);
    }

    public void refreshGender() {
        // Read before any query, so the async callback applies the value saved at call time.
        int tempGender = UserSettings.getSingleMatchSelectSex();//缓存值
        // With gender type 0 on the cached master card, the master's info is queried and the rest
        // runs in the callback; any other value is used at once.
        if (UserCardManager.getMasterCard().getGenderType() == 0) {
            UserViewHelper.queryUserInfo(MasterManager.getMasterId(), new UserInfoCallback() {
                @Override
                public void onQueryUserInfo(UserCard userCard, UserHonor userHonor) {
                    setCosmonautIcon(userCard.getGenderType());
                    RandomMatchRequest.queryRandomMatchCount();//用户性别获取完毕后进行配对人数获取
                    int gender;
                    // The default target is the opposite gender: own gender 2 targets 1 and
                    // anything else targets 2. A nonzero saved choice then overrides it; for
                    // example, own 1 with saved 1 selects girl then boy, ending on target 1.
                    if (userCard.getGenderType() == 2) {
                        gender = 1;
                    } else {
                        gender = 2;
                    }
                    selectGender(gender);
                    if (tempGender != 0) {
                        selectGender(tempGender);
                    }
                }
            });
        } else {
            setCosmonautIcon(UserCardManager.getMasterCard().getGenderType());
            RandomMatchRequest.queryRandomMatchCount();
            int gender;
            if (UserCardManager.getMasterCard().getGenderType() == 2) {
                gender = 1;
            } else {
                gender = 2;
            }
            selectGender(gender);
            if (tempGender != 0) {
                selectGender(tempGender);
            }
        }
    }

    /**
     * Only 2 gets the girl figure; 0, 1 and other values show the boy figure.
     */
    public void setCosmonautIcon(int genderType) {
        if (genderType == 2) {
            cosmonautIcon.setImageResource(R.drawable.single_match_girl_left_cosmonaut);
        } else {
            cosmonautIcon.setImageResource(R.drawable.single_match_boy_left_cosmonaut);
        }
    }

    /**
     * Only 2 selects girls; any other value, including 0, selects boys.
     */
    public void selectGender(int gender) {
        if (gender == 2) {
            selectGirl();
        } else {
            selectBoy();
        }
    }

    public void selectBoy() {
        AppLogger.d("SingleMatchStartPresenter", "selectBoy");
        // manualStop true makes refreshOnlineCount show the male count; selectGirl sets it false
        // for the female count.
        SingleMatchManager.manualStop = true;
        boyText.setVisibility(View.VISIBLE);
        girlText.setVisibility(View.INVISIBLE);
        girlIcon.setImageResource(R.drawable.single_match_girl_default);
        boyIcon.setImageResource(R.drawable.single_match_boy_blue);

        // Needs the views from showStartPage, since boyText and the icons are null before it runs.
        SingleMatchManager.setTargetGender(1);
        refreshOnlineCount();
    }

    public void selectGirl() {
        AppLogger.d("SingleMatchStartPresenter", "selectGirl");
        SingleMatchManager.manualStop = false;
        boyText.setVisibility(View.INVISIBLE);
        girlText.setVisibility(View.VISIBLE);
        girlIcon.setImageResource(R.drawable.single_match_girl_red);
        boyIcon.setImageResource(R.drawable.single_match_boy_default);
        SingleMatchManager.setTargetGender(2);
        refreshOnlineCount();
    }


    void refreshOnlineCount() {
        // Returns before the start page has been built, and again when the manager has no stats
        // source.
        if (onlineText == null) return;
        int gender;
        if (SingleMatchManager.manualStop) {//为true时展示男性人数
            gender = 1;
        } else {
            gender = 2;
        }
        OnlineStats sm = SingleMatchManager.getListener();
        if (sm == null) return;
        int count = sm.getOnlineCount(gender);
        int resId = R.string.single_match_online_male;
        // Gender 2 uses the female string; the count fills its format argument.
        if (gender == 2) {
            resId = R.string.single_match_online_female;
        }
        onlineText.setText(getContainer().getContext().getString(resId, count));
    }

    public boolean isMatching() {
        return matching;
    }

    public void setMatching(boolean matching) {
        this.matching = matching;
        // Clearing requesting here re-enables showStartPage, whatever matching is set to.
        requesting = false;

    }

    @Override
    protected void onResume() {
        // Reapplies the manager's target gender so the highlighted choice and count match it on
        // return; skipped until the page views exist.
        if (root != null) {
            selectGender(SingleMatchManager.getTargetGender());
        }
    }
}
