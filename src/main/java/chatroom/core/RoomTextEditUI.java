/*
 * An editor screen for the room name (from 1) or the room announcement (from 2). start passes
 * mode, texts, length and source as extras, which onPreInitView reads and onInitView uses to pick
 * the single-line or multi-line box with a length filter and counter. submit sends a changed,
 * non-empty text to a sensitive-word check, or saves an emptied announcement at once. The check
 * reply on 40000016 either saves through sendContent or shows a toast. The save reply on 40120035
 * applies the server's room info and closes. Back and the header's left button go through
 * confirmExit, which may ask before leaving.
 */
package chatroom.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;
import api.cpp.request.UserSettings;

import chatroom.core.manager.RoomInfoManager;
import chatroom.core.model.RoomInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

/**
 * 文本编辑界面.
 */
public class RoomTextEditUI extends BaseActivity  implements TextView.OnEditorActionListener {

    private int mode;//单行或多行模式
    private String title;//标题
    private String hint;//hint
    private int maxLength;//最大输入长度
    private String initialText;//输入框初始文本，由外部传入
    private String originalText;//编辑前的文本
    private String currentText;//当前的文本
    private int from;//编辑来源,用于区分公告或名称的操作
    private boolean forceSave;//如果用户选择忽略并保存


    private EditText editText;
    private TextView charCountText;


    private TextWatcherBinder textLimiter;
    /**
     * Replies to the sensitive-word check and to the settings save.
     */
    private int[] messageIds = new int[]{
            40000016,
            40120035
    };

    /**
     * 启动当前页面.
     *
     * @param activity  激活该Activity的页面
     * @param mode      单行或多行模式
     * @param title     标题
     * @param hint      hint
     * @param maxLength 最大输入长度
     * @param from      编辑的内容 1：房间名称  2： 房间公告
     */
    public static void start(Activity activity, int mode, String title, String hint, int maxLength,
                             String initialText, int from) {
        Intent intent = new Intent(activity, RoomTextEditUI.class);
        intent.putExtra("extra_mode", mode);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_hint", hint);
        intent.putExtra("extra_length", maxLength);
        intent.putExtra("extra_text", initialText);
        intent.putExtra("extra_from", from);
        activity.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40000016:
                // The waiting dialog from submit is closed on either outcome. Only arg1 1020047 is
                // treated as a sensitive-word hit, and any other value proceeds to save.
                dismissWaitingDialog();
                if (msg.arg1 != 1020047) {
                    sendContent();
                } else {
                    showToast(R.string.common_contain_sensitive_word);
                }
                break;

             case 40120035:
                 dismissWaitingDialog();
                 // applySettings resets originalText to the saved value, so updateSaveButton
                 // disables Save before the screen closes.
                 if (msg.arg1 == 0) {
                     showToast(R.string.chat_room_settings_save_success);
                     applySettings(RoomInfoManager.getMasterRoomInfo());
                     updateSaveButton();
                     finish();
                 } else {
                     showToast(R.string.chat_room_settings_save_failed);
                 }
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置布局
        setContentView(R.layout.ui_text_edit);
        registerMessages(messageIds);
    }

    @Override
    protected void onPreInitView() {
        // 获取自定义参数
        mode = getIntent().getIntExtra("extra_mode", 1);
        title = getIntent().getStringExtra("extra_title");
        hint = getIntent().getStringExtra("extra_hint");
        maxLength = getIntent().getIntExtra("extra_length", 10);
        initialText = getIntent().getStringExtra("extra_text");
        from = getIntent().getIntExtra("extra_from", 10);
    }



    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);

        // 设置标题
        getHeader().getTitleTextView().setText(title);
        getHeader().getRightTextView().setText(getString(R.string.common_save));

        charCountText = (TextView) findViewById(R.id.editor_num_of_char);

        // 设置显示不同编辑模式
        if (mode == 1) {
            editText = (EditText) findViewById(R.id.editor_single_line_edit_text);
        } else {
            editText = (EditText) findViewById(R.id.editor_multi_line_edit_text);
        }

        editText.setVisibility(View.VISIBLE);
        editText.setHint(hint);
        editText.setOnEditorActionListener(this);
        // Length is limited by MaxLengthFilter. The counter uses its getByteLength, which may
        // differ from String length.
        editText.setFilters(new InputFilter[]{new MaxLengthFilter(maxLength)});

        // 设置文字输入监控
        textLimiter = new TextWatcherBinder();
        // The counter shows getByteLength(text) + "/" + maxLength, for example "3/10" if
        // getByteLength returns 3 and maxLength is 10. Save is re-evaluated on every edit.
        textLimiter.bindInputWithCallback(editText, maxLength, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                int len = editText.getText().length();
                charCountText.setText(MaxLengthFilter.getByteLength(s.toString()) + "/" + maxLength);
                updateSaveButton();
            }

        });

        // Replaces the listener set above, and only IME_ACTION_DONE submits and consumes the
        // action.
        editText.setOnEditorActionListener(this::onSubmitAction);
        ActivityHelper.showSoftInput(this, editText);
    }

    private boolean onSubmitAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submit();
            ActivityHelper.hideSoftInput(this, editText);
            return true;
        }
        return false;
    }

    @Override
    protected void onInitData() {
        // If initialText is null, originalText is null too, so for an announcement an empty box
        // compares unequal and Save is enabled.
        currentText = initialText;
        originalText = currentText;
        editText.setText(currentText);
        // 设置默认光标到文末
        editText.setSelection(editText.length());

        // 确认当前保存按钮状态
        updateSaveButton();
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        confirmExit();
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        submit();
    }

    private void submit() {
        // Nothing is sent while the network is unavailable.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }

        String text = editText.getText().toString().trim();

        // 公告为空时直接保存, 否则先检查敏感词
        if (from == 2 && TextUtils.isEmpty(text)) {
            sendContent();
        } else {
            // For a name, empty or unchanged text sends nothing and shows no feedback. For
            // example, original "Room" with text "Room " trims to "Room" and is ignored.
            if (!TextUtils.isEmpty(text) && !text.equals(originalText)) {
                showWaitingDialog(R.string.common_saving);
                // The result arrives as 40000016 in handleMessage.
                UserSettings.checkSensitiveWord(0, text);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over so an unsaved edit can be confirmed first.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
           confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    //发送编辑内容
    private void sendContent() {

        String text = editText.getText().toString().trim();
        // Tabs and newlines are removed after trimming, so "a\nb" is saved as "ab". The name goes
        // in the second argument and the announcement in the third.
        text = text.replace("\t", "").replace("\n", "");

            if (from == 1) {
                ChatRoomRequest.saveChatRoomSettingDetailed(0, text, null, 0, 0);
            } else if (from == 2) {
                ChatRoomRequest.saveChatRoomSettingDetailed(0, null, text, 0, 0);
            }

    }

    /**
     * 点击返回时确认是否退出界面.
     */
    private void confirmExit() {
        String currentText = editText.getText().toString().trim();
        // For a name, the dialog appears only when the text is non-empty and changed; empty or
        // unchanged text just finishes. For an announcement, it finishes when the text is
        // unchanged and non-empty or both texts are empty. Original "hi" with an empty box
        // therefore asks.
        switch (from) {
            case 1:
                if (!TextUtils.isEmpty(currentText) &&
                        (TextUtils.isEmpty(currentText) || !currentText.equals(originalText))) {
                    showExitDialog(getString(R.string.chat_room_settings_name_exit_tips));
                } else {
                    finish();
                }
                break;
            case 2:
                if ((!TextUtils.isEmpty(currentText) && currentText.equals(originalText)) ||
                        (TextUtils.isEmpty(originalText) && TextUtils.isEmpty(currentText))) {
                    finish();
                } else {
                    showExitDialog(getString(R.string.chat_room_settings_intro_exit_tips));
                }
                break;

            default:
                break;
        }
    }

    private void showExitDialog(String content) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK goes through submit, so the same network, emptiness and sensitive-word rules
                // apply. Cancel leaves without saving.
                forceSave = true;//强制保存
                submit();
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }



    // 更新保存按钮状态
    private void updateSaveButton() {
        String text = editText.getText().toString().trim();
        // An announcement may be saved empty whenever it differs from the original. A name must be
        // non-empty and changed.
        if (from == 2) {
             if (!text.equals(originalText)) {
                getHeader().getRightTextView().setEnabled(true);
            } else {
                getHeader().getRightTextView().setEnabled(false);
            }
        } else {
            if (!TextUtils.isEmpty(text) && !text.equals(originalText)) {
                getHeader().getRightTextView().setEnabled(true);
            } else {
                getHeader().getRightTextView().setEnabled(false);
            }
        }
    }

     // 编辑完成后应用新的设置.
    private void applySettings(RoomInfo roomInfo) {
        // The text is reloaded from the room info returned after saving: the name for from 1,
        // getTopicType for from 2.
        if (from == 1) {
            currentText = roomInfo.getRoomName();//房间名称
        } else if (from == 2) {
            currentText = roomInfo.getTopicType();//房间简介
        }
        originalText = currentText;
        editText.setText(currentText);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // textLimiter is null if onInitView never ran, so it is unbound only when it was created.
        if (textLimiter != null) {
            textLimiter.unbind(editText);
        }
    }
}
