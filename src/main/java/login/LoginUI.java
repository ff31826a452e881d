/*
 * Runs a login screen where the user types an account and password or picks a saved account from a
 * popup. The screen passes the credentials to LoginManager2, or to AccountRequests when switching
 * is off, and reacts to results that arrive as numbered messages in handleMessage. currentAccount
 * is shared state: the text watchers, the popup, several message cases and onActivityResult all
 * set it, and updateAccountView copies it into the icon, account field and password field.
 * onInitView relies on the hasReturn and canSwitch flags that onPreInitView reads from the intent.
 * Messages are unregistered when leaving for registration and registered again in onResume.
 */
package login;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.request.CommonWebApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.CustomScrollView;
import cn.velmeria.lmkit.widget.InputMethodRelativeLayout;
import cn.velmeria.pengpeng.wxapi.WXAPI;

import api.cpp.client.AccountRequests;
import api.cpp.request.ChatRoomRequest;

import common.country.CountryRulesManager;
import common.debug.DebugUI;
import common.image.AvatarOrnamentHelper;
import common.model.ContactInfo;
import common.prefs.AppSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.util.VersionManager;
import common.widget.WaitingDialog;
import common.widget.inputbox.RelativeInputSmoothSwitchRoot;

import home.FrameworkUI;

import java.util.List;

import login.adapter.MultiAccountAdaper;
import login.flow.LoginManager;
import login.flow.LoginManager2;
import login.widget.MultiAccountPopupWindow;
import login.widget.WeiboLoginDialog;

import shop.pay.HuaweiPayment;

public class LoginUI extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, InputMethodRelativeLayout.OnSizeSoftChangedListener {
    /**
     * Computed once when the class loads. parseAccount prepends it to 11-character input and
     * updateAccountView strips it for display, so saved phone accounts carry the prefix while the
     * field shows the bare number.
     */
    private static final String phonePrefix = CountryRulesManager.getDefaultCountryCode();
    private RecyclingImageView accountIcon;
    // 账号/手机号
    private EditText accountInput;
    // 密码
    private EditText passwordInput;
    // 登录
    private Button loginButton;
    private CustomScrollView scrollView;
    private ViewGroup tipsView;
    // logo
    private ViewGroup logoView;
    private ViewGroup scrollRoot;
    private InputMethodRelativeLayout sizeChangeLayout;
    private ViewGroup pwdRoot;
    private ViewGroup phoneRoot;

    // 登录类型
    private int loginType;

    private LoginManager2 loginHelper;

    /**
     * Read from "extra_has_return", defaulting to false; it decides whether the header's left slot
     * shows an icon.
     */
    private boolean hasReturn;
    /**
     * Defaults to true when the extra is absent. When false, no saved account is preloaded, the
     * arrow and icon are hidden, and the login button goes through loginByPhone instead of
     * doLogin.
     */
    private boolean canSwitch;
    // 当前选中账号
    private ContactInfo currentAccount;
    private ObjectAnimator arrowAnimator;
    private View arrowView;
    private View clearView;

    // 需要监听的msg
    private int[] registeredMessages = {40080002, 40000014, 40020008, 40020003, 40010002, 40010005, 40010011,
            40020009, 40020010, 40020011, 40020012};

    /**
     * Kept as fields so onDestroy can detach the same instances it attached.
     */
    private SimpleTextWatcher accountWatcher, passwordWatcher;

    // 离开到注册页时取消监听，返回时重新注册
    private boolean messagesUnregistered;

    /**
     * Only request code 123 with RESULT_OK is read here, taking a ContactInfo from
     * "extra_current_account" as the new current account. Every result, whatever its code, is then
     * also forwarded to both loginHelper result handlers in that order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == RESULT_OK) {
            ContactInfo contactInfo = (ContactInfo) data.getSerializableExtra("extra_current_account");
            if (contactInfo != null) {
                currentAccount = contactInfo;
                updateAccountView();
            }
        }
        loginHelper.handleWeiboResult(requestCode, resultCode, data);

        loginHelper.handleQqResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // With arg1 equal to 0, login is retried after 500 ms on the UI thread. It uses
            // whatever the fields hold when the delay ends, not when the message arrived.
            case 40010005:
                if (msg.arg1 == 0) {
                    Dispatcher.delayRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doLogin();
                        }
                    }, 500);
                }
                break;
            // This message only closes the screen.
            case 40000014:
                finish();
                break;
            // Dismisses the waiting dialog and opens FrameworkUI with CLEAR_TOP, so activities
            // above an existing instance are removed, then finishes this screen. The 40020010 case
            // can also trigger this message through MessageProxy.
            case 40020009:
                dismissWaitingDialog();
                Intent intent = new Intent(this, FrameworkUI.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            // A nonzero arg1 is treated as a result code. Three codes map to toasts, and any other
            // nonzero code only dismisses the dialog; an arg1 of 0 does nothing in this case.
            case 40020003:
                if (msg.arg1 != 0) {
                    if (msg.arg1 == 1020010) {
                        showToast(R.string.login_account_not_exist);
                    } else if (msg.arg1 == 1020011) {
                        showToast(R.string.login_incorrect_pwd);
                        // Clearing the password also runs passwordWatcher, which disables the
                        // login button because the length drops below 6.
                        passwordInput.setText("");
                    } else if (msg.arg1 == 1020058) {
                        AppUtils.showToast(R.string.password_error_and_wait_five_minutes);
                    }
                    dismissWaitingDialog();
                }
                break;
            // obj carries a ContactInfo that replaces the current account and refreshes the
            // inputs.
            case 40010011:
                currentAccount = (ContactInfo) msg.obj;
                updateAccountView();
                break;

            // obj is unboxed, so it must be a non-null Boolean. true re-sends 40020009 to go on as
            // in that case; false retries login with the current fields.
            case 40020010:
                if ((boolean) msg.obj) {
                    MessageProxy.sendEmptyMessage(40020009);
                } else {
                    doLogin();
                }
                break;
            // Clearing the field runs accountWatcher, which also clears the password and
            // recomputes currentAccount from the empty text.
            case 40020008:
                accountInput.setText("");
                break;
            case 40020011:
                dismissWaitingDialog();
                showToast(R.string.login_account_exits);
                break;
            // The name check happens before the recent list is read. With no recent accounts left,
            // the popup closes, the field empties and the arrow hides. Otherwise, if the field
            // showed this contact's name, it switches to the first recent account; a field showing
            // another name is left alone.
            case 40020012:
                if (msg.obj instanceof ContactInfo) {
                    ContactInfo contactInfo = (ContactInfo) msg.obj;
                    boolean equals = accountInput.getText().toString().equals(contactInfo.getName());
                    List<ContactInfo> recentAccounts = LoginManager.getRecentAccounts();
                    if (recentAccounts.isEmpty()) {
                        accountPopup.dismiss();
                        accountInput.setText("");
                        arrowView.setVisibility(View.GONE);
                    } else {
                        if (equals) {
                            accountInput.setText(recentAccounts.get(0).getName());
                        }
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Sets no "extra_can_switch", so canSwitch falls back to true in onPreInitView.
     */
    public static void start(Context context, boolean hasReturn) {
        Intent intent = new Intent(context, LoginUI.class);
        intent.putExtra("extra_has_return", hasReturn);
        context.startActivity(intent);
    }

    /**
     * Same as start but lets the caller turn account switching off.
     */
    public static void startWithSwitch(Context context, boolean hasReturn, boolean canSwitch) {
        Intent intent = new Intent(context, LoginUI.class);
        intent.putExtra("extra_has_return", hasReturn);
        intent.putExtra("extra_can_switch", canSwitch);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Messages are registered once here; the tv_register branch and openRegister unregister
        // them, and onResume restores them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_login);
        registerMessages(registeredMessages);
        HuaweiPayment.init(this);
    }

    @Override
    protected void onPreInitView() {
        loginHelper = new LoginManager2(this);
        hasReturn = getIntent().getBooleanExtra("extra_has_return", false);
        canSwitch = getIntent().getBooleanExtra("extra_can_switch", true);
        if (canSwitch) {
            currentAccount = LoginManager.getLatestAccount();
            if (currentAccount != null && (currentAccount.getKind() == 2 ||
                    currentAccount.getKind() == 3 ||
                    currentAccount.getKind() == 1 ||
                    currentAccount.getKind() == 7)) {
                currentAccount = null;
            }
        }

    }

    @Override
    protected void onInitView() {
        findViewById(R.id.v5_common_header).setBackgroundResource(R.color.full_transparent);
        // The header's left slot shows an icon only when the screen was opened with hasReturn
        // true.
        initHeader(hasReturn ? HeaderMode.ICON : HeaderMode.NONE, HeaderMode.TEXT, HeaderMode.NONE);
        accountIcon = findViewById(R.id.login_icon);
        accountInput = findViewById(R.id.et_account);
        passwordInput = findViewById(R.id.et_pwd);
        loginButton = findViewById(R.id.btn_login);
        logoView = findViewById(R.id.login_logo_view);
        sizeChangeLayout = findViewById(R.id.login_size_change_view);
        phoneRoot = findViewById(R.id.phone_root);
        pwdRoot = findViewById(R.id.pwd_root);
        findViewById(R.id.btn_login_register).setOnClickListener(this);
        // The extra login row is shown and wired only on the VIP channel.
        if (VersionManager.isVipChannel()) {
            findViewById(R.id.btn_login_huawei).setOnClickListener(this);
            findViewById(R.id.rl_login_huawei).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_login_qq).setOnClickListener(this);
        findViewById(R.id.btn_login_wechat).setOnClickListener(this);
        findViewById(R.id.btn_login_weibo).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.layout_login_scroll_view).setOnClickListener(this);
        findViewById(R.id.tv_other_way).setOnClickListener(this);
        // Tapping the logo opens DebugUI only while DebugConfig is enabled; otherwise it does
        // nothing.
        findViewById(R.id.login_logo_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DebugConfig.isEnabled()) {
                    getContext().startActivity(new Intent(getContext(), DebugUI.class));
                }
            }
        });
        loginButton.setOnClickListener(this);
        ((RelativeInputSmoothSwitchRoot) findViewById(R.id.login_root_view)).setSoftInputHeightListener(LoginUI::applySoftInputHeight);
        findViewById(R.id.login_root_view).setOnClickListener(this);
        arrowView = $(R.id.arrow);

        if (canSwitch) {
            arrowView.setVisibility(View.VISIBLE);
            accountIcon.setVisibility(View.VISIBLE);
        } else {
            $(torvedor.base.R.id.title).setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            accountIcon.setVisibility(View.GONE);
        }
        List<ContactInfo> recentAccounts = LoginManager.getRecentAccounts();

        // This overrides the visibility set just above: the arrow shows only when switching is
        // allowed and at least one recent account exists.
        arrowView.setVisibility(recentAccounts.isEmpty() || !canSwitch ? View.GONE : View.VISIBLE);

        arrowView.setOnClickListener(this);
        clearView = findViewById(R.id.clear);
        sizeChangeLayout.setOnSizeChangedListener(this);
        scrollView = findViewById(R.id.layout_login_scroll_view);
        // ACTION_DOWN calls performClick, which reaches onClick's layout_login_scroll_view case
        // and hides the keyboard. ACTION_UP hides it again through the IMM. Returning false keeps
        // normal scrolling.
        scrollView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.performClick();
                    break;
                case MotionEvent.ACTION_UP:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
                    break;
                default:
                    break;
            }
            return false;
        });
        accountInput.setOnFocusChangeListener(this);
        clearView.setOnClickListener(this);
        // On every edit, the text is parsed and the saved account with that name and type is
        // looked up. For example, "12345678901" has 11 characters, becomes phonePrefix plus those
        // digits with type 4, and picks the matching saved phone account if there is one.
        accountWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                Pair<String, Integer> pair = parseAccount(accountInput.getText().toString().trim());
                if (accountInput.hasFocus()) {
                    clearView.setVisibility(TextUtils.isEmpty(accountInput.getText().toString().trim()) ? View.GONE : View.VISIBLE);
                }
                // When no saved account matches, updateAccountView receives null, shows the
                // default icon and clears the password.
                currentAccount = LoginManager.findSavedAccount(pair.first, pair.second);
                updateAccountView();
                if (accountInput.getText().toString().trim().length() == 0) {
                    passwordInput.setText("");
                }
            }
        };
        accountInput.addTextChangedListener(accountWatcher);
        passwordWatcher = new SimpleTextWatcher() {
            // The first beforeTextChanged after creation only arms the watcher. After that, an
            // edit at a position past 0 while the placeholder is shown and an account is selected
            // wipes the placeholder, so the user types a fresh password.
            boolean armed = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 修改占位密码时先清空输入
                if (armed && currentAccount != null && start > 0 && getString(R.string.login_hide_password).equals(passwordInput.getText().toString().trim())) {
                    armed = false;
                    passwordInput.setText("");
                }
                armed = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button turns on at 6 or more characters, counted on the raw text including
                // spaces; the placeholder string counts too.
                if (s.length() >= 6) {
                    setLoginEnabled(true);
                } else {
                    setLoginEnabled(false);
                }
            }
        };
        passwordInput.addTextChangedListener(passwordWatcher);
        passwordInput.setOnFocusChangeListener(this);
        accountInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);
        // The rl_login_wechat row is hidden when WXAPI reports it cannot be used.
        if (!WXAPI.isUsable()) {
            findViewById(R.id.rl_login_wechat).setVisibility(View.GONE);
        }
        tipsView = findViewById(R.id.tips);
        findViewById(R.id.forget_pwd).setOnClickListener(this);
        scrollRoot = findViewById(R.id.scroll_root);
        initAccountPopup();
    }

    /**
     * Only positive heights are stored, so a report of 0 when the keyboard closes keeps the last
     * known height in AppSettings.
     */
    private static void applySoftInputHeight(int height) {
        AppLogger.i("logo ,SoftInputHeight height: " + height);
        if (height > 0) {
            AppSettings.setKeyBoardHeight(height);
        }
    }

    /**
     * Disabled state uses a grey text color (0xffaaaaaa) alongside setEnabled(false).
     */
    private void setLoginEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
        if (enabled) {
            loginButton.setTextColor(Color.WHITE);
        } else {
            loginButton.setTextColor(0xffaaaaaa);
        }
    }

    @Override
    protected void onInitData() {
        if (currentAccount != null) {
            updateAccountView();
        } else {
            loginType = 4;
            accountInput.setHint(R.string.login_input_phone);
        }
    }

    @Override
    protected void onResume() {
        // Registers again only when a registration branch had unregistered, so the messages are
        // not added twice.
        super.onResume();
        if (messagesUnregistered) {
            messagesUnregistered = false;
            registerMessages(registeredMessages);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A non-empty avatar URL puts the placeholder text in the password field, which doLogin later
     * replaces with the decrypted value. Setting the password text also runs passwordWatcher and
     * updates the button.
     */
    private void updateAccountView() {
        if (currentAccount != null) {
            loadAccountIcon(currentAccount.getUserId(), accountIcon);
            if (!TextUtils.isEmpty(currentAccount.getAvatarUrl())) {
                passwordInput.setText(R.string.login_hide_password);
            } else {
                passwordInput.setText("");
            }
            // loginType takes the saved kind here, but doLogin recomputes it from the typed text
            // before sending.
            loginType = currentAccount.getKind();
            if (loginType == 4) {
                String account = currentAccount.getName();
                // For example, a kind-4 name of phonePrefix plus "12345678901" shows as
                // "12345678901", which parseAccount turns back into the same name because it has
                // 11 characters.
                if (account.startsWith(phonePrefix)) {
                    account = account.substring(phonePrefix.length());
                }
                // The equality check stops a loop: setText would fire accountWatcher, which calls
                // updateAccountView again.
                if (!accountInput.getText().toString().equals(account)) {
                    accountInput.setText(account);
                }
                accountInput.setHint(R.string.login_input_phone);
            } else {
                if (!accountInput.getText().toString().equals(currentAccount.getName())) {
                    accountInput.setText(currentAccount.getName());
                }
                accountInput.setHint(R.string.login_input_phone);
            }

        } else {
            // -1 is passed as the user id for the no-account case, and loadAccountIcon falls back
            // to the logo drawable when no avatar drawable is returned.
            loadAccountIcon(-1, accountIcon);
            passwordInput.setText("");
        }
    }

    /**
     * When a drawable exists, its bitmap is rounded into a full circle through ImageOptions;
     * otherwise the static logo is shown.
     */
    private void loadAccountIcon(int account, RecyclingImageView iconView) {
        BitmapDrawable drawable = AvatarOrnamentHelper.getAvatarDrawable(account);
        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();

            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(true);
            builder.RoundedType(ImageOptions.RoundedType.Full);

            iconView.setImageBitmap(ImageHelper.roundedIfNeeded(getResources(), bitmap, builder.build()));
        } else {
            iconView.setImageResource(R.drawable.login_logo_new);
        }
    }

    @Override
    public void onClick(View v) {
        // Each login-button case also logs a numeric tag to CommonWebApi after starting its flow.
        switch (v.getId()) {
            case R.id.btn_login_huawei:
                loginHelper.startAccountLogin();
                break;
            case R.id.btn_login_register:
                openRegister();
                break;

            case R.id.btn_login_qq:
                loginHelper.startQqLogin();
                CommonWebApi.logLoginPageTagClick(9, null);
                break;

            case R.id.btn_login_wechat:
                loginHelper.startWechatLogin();
                CommonWebApi.logLoginPageTagClick(10, null);
                break;

            case R.id.btn_login_weibo:
                loginHelper.startWeiboLogin();
                CommonWebApi.logLoginPageTagClick(11, null);
                break;

            case R.id.btn_login:
                // With switching off, the button only asks AccountRequests to check the account id
                // instead of logging in through loginHelper.
                if (canSwitch) {
                    doLogin();
                } else {
                    loginByPhone();
                }
                CommonWebApi.logLoginPageTagClick(8, null);
                break;
            case R.id.forget_pwd:
                RequestVerifyCodeUI.startWithoutAccount(this);
                CommonWebApi.logLoginPageTagClick(12, null);
                break;
            // The arrow toggles the popup. While it is open, the login button and password row are
            // hidden, and the popup's dismiss listener restores them.
            case R.id.arrow:
                if (accountPopup.isShowing()) {
                    accountPopup.dismiss();
                } else {
                    loginButton.setVisibility(View.INVISIBLE);
                    pwdRoot.setVisibility(View.INVISIBLE);
                    showAccountPopup(v);
                }
                break;
            case R.id.clear:
                accountInput.setText("");
                break;
            case R.id.login_root_view:
            case R.id.layout_login_scroll_view:
                ActivityHelper.hideSoftInput(LoginUI.this);
                break;
            case R.id.tv_other_way:
                WeiboLoginDialog dialog = new WeiboLoginDialog();
                dialog.setLoginCallback(this::loginWeibo);
                dialog.show(this, "WeiboLoginDialog");
                break;
            case R.id.tv_register:
                // Messages are unregistered before leaving for registration so this screen no
                // longer reacts to account results from that flow. onResume registers them
                // again on return.
                unregisterMessages(registeredMessages);
                messagesUnregistered = true;
                RequestVerifyCodeUI.startForPhoneVerify(this);
                CommonWebApi.logLoginPageTagClick(6, null);
                break;
            default:
                break;
        }
    }

    /**
     * Called back from WeiboLoginDialog; it logs the same tag 11 as the direct button.
     */
    private void loginWeibo() {
        loginHelper.startWeiboLogin();
        CommonWebApi.logLoginPageTagClick(11, null);
    }

    /**
     * Same unregister-and-flag step as tv_register, but it opens the verify-code screen without an
     * account and logs tag 7.
     */
    private void openRegister() {
        unregisterMessages(registeredMessages);
        messagesUnregistered = true;
        RequestVerifyCodeUI.startWithoutAccount(this);
        CommonWebApi.logLoginPageTagClick(7, null);
    }

    /**
     * Created at the end of onInitView. The arrow click and message 40020012 use it, so those must
     * not run before view setup.
     */
    MultiAccountPopupWindow accountPopup = null;
    int mode = 0;

    /**
     * Picking a saved account dismisses the popup, fills the inputs from it and starts login at
     * once, with no extra tap.
     */
    public void initAccountPopup() {
        accountPopup = new MultiAccountPopupWindow(this);
        accountPopup.setItemSelectListener(new MultiAccountAdaper.AccountActionListener() {
            @Override
            public void onAccountSelected(ContactInfo contact) {
                currentAccount = contact;
                accountPopup.dismiss();
                updateAccountView();
                doLogin();
            }
        });
        accountPopup.setOnDismissListener(this::showLoginButtons);
    }

    /**
     * Also resets the arrow rotation that showAccountPopup set to 180.
     */
    private void showLoginButtons() {
        loginButton.setVisibility(View.VISIBLE);
        pwdRoot.setVisibility(View.VISIBLE);
        arrowView.setRotation(0);
    }

    /**
     * The arrow turns 180 degrees while open, and the popup is attached to phoneRoot.
     */
    private void showAccountPopup(View anchor) {

        arrowView.setRotation(180);
        accountPopup.show(phoneRoot);
    }

    private void loginByPhone() {
        // Stops early when the network check reports unavailable. The empty-field checks then run
        // in order: both empty, account empty, password empty.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        Pair<String, Integer> pair = parseAccount(accountInput.getText().toString().trim());
        String account = pair.first;
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(account) && TextUtils.isEmpty(password)) {
            showToast(R.string.login_please_input_account_or_pwd);
            return;
        } else if (TextUtils.isEmpty(account)) {
            showToast(R.string.login_incorrect_pwd);
            return;
        } else if (TextUtils.isEmpty(password)) {
            showToast(R.string.login_please_input_pwd);
            return;
        }
        // If no result dismisses the dialog within 15000 ms, the timeout toast depends on whether
        // a network is connected at that moment.
        showWaitingDialog(R.string.login_tips, 15000, new WaitingDialog.TimeoutListener() {

            @Override
            public void onTimeout() {
                if (NetworkHelper.isConnected(LoginUI.this)) {
                    showToast(R.string.common_network_poor);
                } else {
                    showToast(R.string.common_network_unavailable);
                }
            }
        });
        // Sends the parsed account and type, so an 11-character entry is checked with the default
        // prefix added.
        AccountRequests.checkAccountId(pair.first, pair.second);
    }

    /**
     * No empty-field validation happens here, unlike loginByPhone. When MasterManager reports
     * normal, the chat room is exited first.
     */
    private void doLogin() {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        if (MasterManager.isNormal()) {
            ChatRoomRequest.exitChatRoom();
        }
        Pair<String, Integer> pair = parseAccount(accountInput.getText().toString().trim());
        String account = pair.first;
        loginType = pair.second;
        String password = passwordInput.getText().toString().trim();
        // If the field still holds the placeholder and the selected account has a non-empty
        // avatar-URL field, that field is passed to LoginManager.decryptAccount and the result is
        // used as the password.
        if (password.equals(getString(R.string.login_hide_password))) {
            if (currentAccount != null && !TextUtils.isEmpty(currentAccount.getAvatarUrl())) {
                password = LoginManager.decryptAccount(currentAccount.getAvatarUrl());
            }
        }
        loginHelper.loginWithAccount(account, password, loginType, true);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Key events other than ACTION_DOWN are ignored so a hardware enter key fires the action
        // once, not on both down and up.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (v.getId() == R.id.et_account) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                passwordInput.requestFocus();
                return true;
            }
        } else if (v.getId() == R.id.et_pwd) {
            // Done on the password field calls doLogin even when canSwitch is false, unlike the
            // login button.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                doLogin();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText input = (EditText) v;
        if (hasFocus) {
            input.setTag(input.getHint().toString());
            input.setHint("");
        } else {
            input.setHint(input.getTag().toString());
        }
        if (v.getId() == R.id.et_account) {
            if (hasFocus) {
                clearView.setVisibility(TextUtils.isEmpty(accountInput.getText().toString().trim()) ? View.GONE : View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSizeChange(boolean shown, int w, int h) {
        // The tips block hides while the keyboard is shown and returns when it closes.
        tipsView.setVisibility(shown ? View.GONE : View.VISIBLE);
        if (!shown && arrowAnimator != null) {
            arrowAnimator.reverse();
            arrowAnimator = null;
        }
    }

    // 解析输入字符串，返回实际的账号和账号类型
    private Pair<String, Integer> parseAccount(String inputString) {
        // Examples: "+441234" gives ("+441234", 4); "12345678901" gives (phonePrefix +
        // "12345678901", 4); "abc" or an empty string gives type 5. Any 11-character text counts
        // as a phone number, digits or not.
        String account = inputString;
        // 是否带+号的国际号码
        if (account.startsWith("+")) {
            return Pair.create(account, 4);
        } else if (account.length() == 11) {  // 11位视为不带+号的手机号，补上默认区号
            return Pair.create(phonePrefix + account, 4);
        } else {  // 其它账号，账号类型返回5
            return Pair.create(account, 5);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the watchers added in onInitView.
        super.onDestroy();
        accountInput.removeTextChangedListener(accountWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);
    }
}
