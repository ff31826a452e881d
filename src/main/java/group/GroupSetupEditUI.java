/*
 * Edits one group property (name, introduction, announcement, the user's nickname in the group, or
 * category) chosen by an EditType int in the intent, then sends it through GroupRequest and closes
 * once the server result reports success. start() packs type, starting text and group id;
 * onPreInitView reads type and id, onInitView builds either the text box or the category grid, and
 * onInitData applies the per-type length limit, hint and title and seeds savedText and
 * currentText. TextChangeWatcher and grid clicks feed updateSaveState, which enables the Save
 * button and also tells confirmExit whether there are unsaved changes. Saving a non-empty name or
 * nickname first goes through a sensitive word check whose reply message triggers save(); other
 * types call save() directly.
 */
package group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import api.cpp.request.GroupRequest;
import api.cpp.request.UserSettings;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.model2.GroupCategory;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import group.adapter.GroupLabelAdapter2;
import group.chat.GroupCategoryHelper;
import group.chat.GroupInfoManager;
import group.model.GroupInfo;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import profile.ProfileUI;

public class GroupSetupEditUI extends BaseActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * Intent keys written by start() and read in onPreInitView and onInitData.
     */
    private static final String EXTRA_TYPE = "extraType";
    private static final String EXTRA_DATA = "extraData";
    private static final String EXTRA_GROUP_ID = "extraGroupId";

    /**
     * Set per type in onInitData; it stays 0 for CATEGORY, where the text box is hidden.
     */
    private int maxLength;
    private TextWatcherBinder textWatchHelper;
    private EditText inputEdit;
    private TextView countView;
    private GroupLabelAdapter2 categoryAdapter;
    /**
     * Starting text placed in the box; set only for the four text types.
     */
    private String originalText;
    /**
     * Last value known to be saved, starting as the intent text and replaced in onSaveSuccess;
     * Save stays disabled while currentText equals it.
     */
    private String savedText;
    /**
     * Trimmed contents of the input, refreshed by TextChangeWatcher.
     */
    private String currentText;
    private int editType;
    private int groupId;

    /**
     * Registered in onResume and unregistered in onPause.
     */
    private int[] messageIds = {
            40130047,
            40000016,
            40130025};

    public static void start(Activity context, int editType, String defaultText, int groupId) {
        Intent starter = new Intent(context, GroupSetupEditUI.class);
        starter.putExtra(EXTRA_TYPE, editType);
        starter.putExtra(EXTRA_DATA, defaultText);
        starter.putExtra(EXTRA_GROUP_ID, groupId);
        context.startActivity(starter);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Both result ids are treated alike: arg1 == 0 means saved, anything else shows the
            // failure toast and keeps the editor open.
            case 40130025:
            case 40130047:
                dismissWaitingDialog();
                if (msg.arg1 == 0) {
                    onSaveSuccess();
                } else {
                    showToast(R.string.profile_toast_save_failed);
                }
                break;
            case 40000016:
                // result of the sensitive word check
                if (msg.arg1 != 1020047) {
                    // Any code other than 1020047 counts as passing and continues to the real save
                    // request.
                    save();
                } else {
                    showToast(R.string.common_contain_sensitive_word);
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
        setContentView(R.layout.ui_group_setup_edit);
    }

    @Override
    protected void onStart() {
        super.onStart();
        inputEdit.requestFocus();
    }

    @Override
    protected void onPreInitView() {
        // A missing type becomes NONE, which lands in the default branch of onInitData.
        editType = getIntent().getIntExtra(EXTRA_TYPE, EditType.NONE);
        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, 0);
        if (groupId == 0) {
            finish();
        }
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getRightTextView().setText(R.string.common_save);
        // Category mode hides the text layout, shows the grid and preselects the group's current
        // category, so Save starts disabled until a different one is picked.
        if (editType == EditType.CATEGORY) {
            findViewById(R.id.group_setup_edit_text_layout).setVisibility(View.GONE);
            GroupCategory category = GroupCategoryHelper.getCategory(GroupInfoManager.getGroupInfoOrDefault(groupId).getCategoryId());
            categoryAdapter = new GroupLabelAdapter2(this, GroupCategoryHelper.getCategoriesWithoutFirst());
            categoryAdapter.setSelected(category);
            GridView gridView = (GridView) $(R.id.group_setup_edit_category);
            gridView.setOnItemClickListener(this);
            gridView.setAdapter(categoryAdapter);
            gridView.setVisibility(View.VISIBLE);
        }
        // The input is looked up and made visible for every type, including CATEGORY, because
        // onStart, onResume and onInitData all use it.
        inputEdit = (EditText) findViewById(R.id.edittext2);
        inputEdit.setVisibility(View.VISIBLE);
        inputEdit.setOnEditorActionListener(this);
        countView = (TextView) findViewById(R.id.text_num_of_char);
    }

    @Override
    protected void onInitData() {
        // Both start from the same intent text, so for text types nothing counts as changed until
        // the user edits.
        savedText = currentText = getIntent().getStringExtra(EXTRA_DATA);
        switch (editType) {
            case EditType.ANNOUNCEMENT:
                // Limits per type: announcement 40, nickname 12, introduction 50, name 10; the
                // filter and the counter both measure against this value.
                maxLength = 40;
                inputEdit.setHeight(ViewHelper.dp2px(this, 80.0f));
                inputEdit.setHint(R.string.group_announcement_hint);
                inputEdit.setGravity(Gravity.TOP);
                inputEdit.setPadding(ViewHelper.dp2px(this, 10.0f), ViewHelper.dp2px(this, 10.0f), ViewHelper.dp2px(this, 10.0f), ViewHelper.dp2px(this, 10.0f));
                originalText = getIntent().getStringExtra(EXTRA_DATA);
                getHeader().getTitleView().setText(R.string.group_announcement_setting);
                break;
            case EditType.CATEGORY:
                getHeader().getTitleView().setText(R.string.group_category_setting);
                break;
            case EditType.NICKNAME:
                maxLength = 12;
                inputEdit.setSingleLine();
                inputEdit.setHeight(ViewHelper.dp2px(this, 40.6f));
                inputEdit.setHint(R.string.profile_hint_nickname);
                inputEdit.setGravity(Gravity.CENTER_VERTICAL);
                originalText = getIntent().getStringExtra(EXTRA_DATA);
                getHeader().getTitleView().setText(R.string.group_my_nickname_setting);
                break;
            case EditType.INTRO:
                maxLength = 50;
                inputEdit.setHeight(ViewHelper.dp2px(this, 80.0f));
                inputEdit.setHint(R.string.group_introduce_hint);
                inputEdit.setGravity(Gravity.TOP);
                inputEdit.setPadding(ViewHelper.dp2px(this, 10.0f), ViewHelper.dp2px(this, 10.0f), ViewHelper.dp2px(this, 10.0f), ViewHelper.dp2px(this, 10.0f));
                originalText = getIntent().getStringExtra(EXTRA_DATA);
                getHeader().getTitleView().setText(R.string.group_introduce_setting);
                break;
            case EditType.NAME:
                maxLength = 10;
                inputEdit.setSingleLine();
                inputEdit.setHeight(ViewHelper.dp2px(this, 40.6f));
                inputEdit.setHint(R.string.group_name_hint);
                inputEdit.setGravity(Gravity.CENTER_VERTICAL);
                originalText = getIntent().getStringExtra(EXTRA_DATA);
                getHeader().getTitleView().setText(R.string.group_name_setting);
                break;
            default:
                finish();
                break;
        }
        // The filter and the count label use the same limit and MaxLengthFilter.getByteLength, so
        // the count reads against that cap, e.g. "7/10" for a name.
        inputEdit.setFilters(new InputFilter[]{new MaxLengthFilter(maxLength)});
        textWatchHelper = new TextWatcherBinder();
        // The binder gets the same limit and calls TextChangeWatcher after each change.
        textWatchHelper.bindInputWithCallback(inputEdit, maxLength, null, new TextChangeWatcher());

        if (!TextUtils.isEmpty(originalText)) {
            inputEdit.setText(originalText);
            countView.setText(MaxLengthFilter.getByteLength(originalText) + "/" + maxLength);
        } else {
            inputEdit.setText("");
            countView.setText("0/" + maxLength);
        }

        // Sets the initial enabled state of Save from the seeded values.
        updateSaveState();
    }

    /**
     * Returns whether Save is enabled. CATEGORY needs a selection whose id differs from the cached
     * category id. ANNOUNCEMENT and NICKNAME only need the text to differ, so clearing them is
     * allowed; INTRO and NAME also need non-empty text. Example: name saved as "Club" then erased
     * gives "" which is disabled, while an announcement "Hi" erased to "" is enabled.
     */
    private boolean updateSaveState() {
        if (editType == EditType.CATEGORY) {
            if (categoryAdapter.getSelected() == null) {
                getHeader().getRightTextView().setEnabled(false);
                return false;
            } else if (Integer.valueOf(categoryAdapter.getSelected().getId()).intValue() == GroupInfoManager.getGroupInfoOrDefault(groupId).getCategoryId()) {
                getHeader().getRightTextView().setEnabled(false);
                return false;
            } else {
                getHeader().getRightTextView().setEnabled(true);
                return true;
            }
        } else if (this.editType == EditType.ANNOUNCEMENT && !savedText.equals(currentText)) {
            getHeader().getRightTextView().setEnabled(true);
            return true;
        } else if (editType == EditType.NICKNAME && !savedText.equals(currentText)) {
            getHeader().getRightTextView().setEnabled(true);
            return true;
        } else if (!TextUtils.isEmpty(currentText) && !savedText.equals(currentText)) {
            getHeader().getRightTextView().setEnabled(true);
            return true;
        } else {
            getHeader().getRightTextView().setEnabled(false);
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMessages(messageIds);
        // Opens the keyboard on the input each time the screen resumes.
        ActivityHelper.showSoftInput(this, inputEdit);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMessages(messageIds);
    }

    @Override
    public void onHeaderLeftButtonClick(View view) {
        confirmExit();
    }

    /**
     * The check result arrives later as message 40000016, and handleMessage calls save() from
     * there.
     */
    private void sendText(String nickname) {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        UserSettings.checkSensitiveWord(0, nickname);
    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        // The cleaned text is written back into the field because every save method reads
        // inputEdit rather than a local copy. An empty name or nickname skips the sensitive check
        // and goes straight to save().
        if (NetworkHelper.isAvailable(getContext())) {
            String tx = inputEdit.getText().toString().trim();
            tx = removeLineBreaks(tx);
            inputEdit.setText(tx);
            if (!TextUtils.isEmpty(tx) && (editType == EditType.NICKNAME || editType == EditType.NAME)) {
                sendText(tx);
            } else {
                save();
            }
        } else {
            showToast(R.string.common_network_unavailable);
        }
    }

    /**
     * Removes only newline and tab characters, e.g. "a\nb\tc" becomes "abc"; spaces stay.
     */
    private String removeLineBreaks(String tx) throws PatternSyntaxException {
        Pattern pattern = Pattern.compile("[\n\t]");
        Matcher matcher = pattern.matcher(tx);
        tx = matcher.replaceAll("");
        return tx;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true for every action, so the editor action is always consumed.
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
            if (v.getId() == R.id.edittext) {
                onHeaderLeftButtonClick(findViewById(R.id.common_header_left_icon_btn));
            }
        }
        return true;
    }

    /**
     * Dispatches to the type's save method; NONE sends nothing.
     */
    private void save() {
        switch (editType) {
            case EditType.ANNOUNCEMENT:
                saveAnnouncement();
                break;
            case EditType.CATEGORY:
                saveCategory();
                break;
            case EditType.NICKNAME:
                saveNickname();
                break;
            case EditType.INTRO:
                saveIntro();
                break;
            case EditType.NAME:
                saveName();
                break;
            default:
                break;
        }
    }

    /**
     * Copying currentText into savedText makes updateSaveState report no pending change before the
     * activity closes.
     */
    private void onSaveSuccess() {
        savedText = currentText;
        showToast(R.string.chat_room_modify_success);
        updateSaveState();
        finish();
    }

    private void confirmExit() {
        // The prompt appears only when there is an unsaved change, the device is connected and the
        // user is online; otherwise the screen closes and the edit is dropped. Cancel discards and
        // closes; OK repeats the header Save path and leaves closing to onSaveSuccess.
        if (updateSaveState() && NetworkHelper.isConnected(this) && MasterManager.isUserOnline()) {
            AlertDialog dialog = new AlertDialogEx.Builder(this)
                    .setTitle(R.string.common_prompt)
                    .setMessage(R.string.profile_tip_alread_modify)
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String tx = inputEdit.getText().toString().trim();
                            tx = removeLineBreaks(tx);
                            inputEdit.setText(tx);
                            if (!TextUtils.isEmpty(tx) && (editType == EditType.NICKNAME || editType == EditType.NAME)) {
                                sendText(tx);
                            } else {
                                save();
                            }
                        }
                    })
                    .create();
            dialog.show();
        } else {
            finish();
        }
    }

    private void saveIntro() {
        GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupId);
        // The new introduction goes in the fifth argument and the cached remark in the sixth, with
        // an empty name.
        GroupRequest.setGroupInfo(groupId,
                0, 0, "", inputEdit.getText().toString().trim(), groupInfo.getRemark());
        // The waiting dialog is closed in handleMessage when a result message arrives.
        showWaitingDialog(R.string.profile_wait_saving, 15000);
    }

    private void saveAnnouncement() {
        // Only the sixth argument carries text; name and introduction are sent empty.
        GroupRequest.setGroupInfo(groupId,
                0, 0, "", "", inputEdit.getText().toString().trim());
        showWaitingDialog(R.string.profile_wait_saving, 15000);
    }

    private void saveNickname() {
        // Nickname changes use a separate request keyed by the group and the current user's id.
        GroupRequest.setGroupMemberName(groupId, MasterManager.getMasterId(), inputEdit.getText().toString().trim());
        showWaitingDialog(R.string.profile_wait_saving, 15000);
    }

    private void saveName() {
        GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupId);
        // The new name goes in the fourth argument alongside the cached remark.
        GroupRequest.setGroupInfo(groupId,
                0, 0, inputEdit.getText().toString().trim(), "", groupInfo.getRemark());
        showWaitingDialog(R.string.profile_wait_saving, 15000);
    }

    private void saveCategory() {
        GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupId);
        // updateSaveState enables saving only when a category is selected, so getSelected() is
        // expected to be non-null here.
        int categoryId = Integer.valueOf(categoryAdapter.getSelected().getId());

        GroupRequest.setGroupInfo(groupId,
                0, categoryId, "", "", groupInfo.getRemark());
        showWaitingDialog(R.string.profile_wait_saving, 15000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selecting a tile redraws the grid and re-evaluates whether Save is enabled.
        categoryAdapter.setSelected(categoryAdapter.getItem(position));
        categoryAdapter.notifyDataSetChanged();
        updateSaveState();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through confirmExit instead of closing directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets ProfileUI.sForceRefresh, and unbinds the watcher only when onInitData got far
        // enough to create the binder.
        ProfileUI.sForceRefresh = false;
        if (textWatchHelper != null) {
            textWatchHelper.unbind(inputEdit);
        }
    }

    /**
     * The counter uses the untrimmed text while currentText is trimmed, so typing only trailing
     * spaces updates the count but does not enable Save.
     */
    private class TextChangeWatcher extends SimpleTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            countView.setText(MaxLengthFilter.getByteLength(s.toString()) + "/" + maxLength);
            String tx = inputEdit.getText().toString().trim();
            currentText = tx;
            updateSaveState();
        }
    }

    /**
     * Int codes passed to start() and stored under EXTRA_TYPE; NONE is the fallback when the extra
     * is absent.
     */
    public static class EditType {
        public static final int NONE = 0;
        public static final int INTRO = 32765;
        public static final int ANNOUNCEMENT = 32762;
        public static final int NICKNAME = 32764;
        public static final int NAME = 32766;
        public static final int CATEGORY = 32763;
    }
}
