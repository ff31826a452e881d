/*
 * Screen for creating a group from a name, an introduction, a category and an uploaded avatar.
 * Typing, category taps and the avatar message all call updateSubmitState, which enables the
 * header submit button once every input is present. Submitting takes two steps. First the avatar
 * is uploaded through GroupPhotoPicker. When that passes, the same handler runs again and sends
 * GroupRequest.createGroup, and handleMessage receives the result. finish() is overridden to ask
 * for confirmation once any input exists.
 */
package group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.GroupRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.location.LocationPermissions;
import common.model2.GroupCategory;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import group.adapter.GroupLabelAdapter2;
import group.chat.GroupCategoryHelper;
import group.photo.GroupAvatarLoader;
import group.photo.GroupPhotoPicker;

import home.support.TextWatcherBinder;

import home.widget.MaxLengthFilter;

public class GroupCreateUI extends BaseActivity implements AdapterView.OnItemClickListener {

    private RecyclingImageView avatarImage;
    private TextView nameLimitText;
    private TextView introduceLimitText;
    private EditText nameEdit;
    private EditText introduceEdit;
    private GridView categoryGrid;

    private ImageOptions avatarOptions;
    private TextWatcherBinder nameLimiter;
    private TextWatcherBinder introduceLimiter;
    private LinearLayout containerLayout;

    private GroupLabelAdapter2 categoryAdapter;
    private GroupCategory selectedCategory;

    private boolean categoryLoaded;
    /**
     * Set only by a passing avatar upload in verifyGroupName. It decides whether the submit
     * handler uploads the avatar first or sends the create request.
     */
    private boolean avatarUploaded;

    /**
     * Registered in onCreate so that handleMessage receives the create result (40130023) and the
     * avatar message (40130035).
     */
    private int[] createMessageIds = {40130035, 40120035, 40130023};
    /**
     * Each limit is applied three times: as a MaxLengthFilter on the field, as the limit given to
     * the TextWatcherBinder, and as the denominator in the counter text such as "3/10".
     */
    private static final int NAME_MAX_LENGTH = 10;
    private static final int INTRODUCE_MAX_LENGTH = 50;

    public static void start(Context context) {
        Intent intent = new Intent(context, GroupCreateUI.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40130023:
                dismissWaitingDialog();
                // arg1 is 0 on success. In that case arg2 is passed to GroupChatUI.start, so the
                // new group's chat screen opens.
                if (msg.arg1 == 0) {
                    showToast(R.string.group_create_succeed);
                    GroupChatUI.start(this, msg.arg2);
                    // skip the abort confirmation of finish()
                    super.finish();
                } else if (msg.arg1 == 1051006) {
                    showToast(R.string.group_create_already_exist);
                } else {
                    showToast(R.string.group_create_failed);
                }
                break;
            case 40130035:
                // Submit stays disabled until this message sets categoryLoaded. The message also
                // loads the avatar for room arg1 into the upload image.
                categoryLoaded = true;
                updateSubmitState();
                displayAvatar(msg.arg1);
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_group_create);
        registerMessages(createMessageIds);
    }

    @Override
    protected void onPreInitView() {
        // Rounded 2dp corners. The upload placeholder drawable serves for both loading and
        // failure, so the upload prompt stays visible until a real image loads.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(this, 2.0F));
        builder.showImageOnLoading(cn.jiubanapp.android.R.drawable.group_create_upload_avatar);
        builder.showImageOnFail(cn.jiubanapp.android.R.drawable.group_create_upload_avatar);
        avatarOptions = builder.build();
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(R.string.group_create);
        getHeader().getRightButton().setText(R.string.common_submit);
        // Stays disabled until updateSubmitState finds all four conditions met.
        getHeader().getRightButton().setEnabled(false);
        avatarImage = (RecyclingImageView) $(cn.jiubanapp.android.R.id.group_create_upload_avatar);
        categoryGrid = (GridView) $(cn.jiubanapp.android.R.id.group_create_category);
        nameLimitText = (TextView) $(cn.jiubanapp.android.R.id.group_create_name_limit);
        introduceLimitText = (TextView) $(cn.jiubanapp.android.R.id.group_create_introduce_limit);
        nameEdit = (EditText) $(cn.jiubanapp.android.R.id.group_create_name);
        nameEdit.setFilters(new InputFilter[]{new MaxLengthFilter(NAME_MAX_LENGTH)});
        introduceEdit = (EditText) $(cn.jiubanapp.android.R.id.group_create_introduce);
        introduceEdit.setFilters(new InputFilter[]{new MaxLengthFilter(INTRODUCE_MAX_LENGTH)});
        containerLayout = (LinearLayout) $(cn.jiubanapp.android.R.id.ll_container);

        nameLimiter = new TextWatcherBinder();
        nameLimiter.bindInputWithCallback(nameEdit, NAME_MAX_LENGTH, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The counter uses the trimmed text's length as measured by
                // MaxLengthFilter.getByteLength, so leading and trailing spaces are not counted.
                int selection = MaxLengthFilter.getByteLength(nameEdit.getText().toString().trim());
                // If trimming shortens the text, the field is reset to the trimmed text and the
                // counter is not updated in this pass. For example, adding a space after "ab"
                // resets the field to "ab". That setText fires this watcher again, and the second
                // pass takes the else branch.
                if (selection < MaxLengthFilter.getByteLength(nameEdit.getText().toString())) {
                    nameEdit.setText(nameEdit.getText().toString().trim());
                    nameEdit.setSelection(nameEdit.getText().length());
                } else {
                    nameLimitText.setText(selection + "/" + NAME_MAX_LENGTH);
                    updateSubmitState();
                }
            }
        });

        introduceLimiter = new TextWatcherBinder();
        introduceLimiter.bindInputWithCallback(introduceEdit, INTRODUCE_MAX_LENGTH, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Same trimming and counter logic as the name field, with the 50 limit.
                int selection = MaxLengthFilter.getByteLength(introduceEdit.getText().toString().trim());
                if (selection < MaxLengthFilter.getByteLength(introduceEdit.getText().toString())) {
                    introduceEdit.setText(introduceEdit.getText().toString().trim());
                    introduceEdit.setSelection(introduceEdit.getText().length());
                } else {
                    introduceLimitText.setText(selection + "/" + INTRODUCE_MAX_LENGTH);
                    updateSubmitState();
                }
            }
        });

        // The grid shows the helper's category list without its first entry. The selected entry
        // later supplies the category id sent with the create request.
        categoryAdapter = new GroupLabelAdapter2(this, GroupCategoryHelper.getCategoriesWithoutFirst());
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(this);

        avatarImage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                selectAvatar();
            }
        });

        // Tapping the background only hides the soft keyboard.
        containerLayout.setOnClickListener(this::onContainerClick);
    }

    private void onContainerClick(View v) {
        hideSoftKeyBoard();
    }

    @Override
    protected void onInitData() {
        // Both flags start false, so a fresh screen needs the avatar message and a successful
        // upload before it can create the group.
        avatarUploaded = false;
        categoryLoaded = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records the tapped category, has the adapter mark it as selected, and redraws the grid
        // so the highlight moves.
        selectedCategory = categoryAdapter.getItem(position);
        categoryAdapter.setSelected(selectedCategory);
        categoryAdapter.notifyDataSetChanged();
        updateSubmitState();
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // First pass: upload the avatar. verifyGroupName calls this method again after a passing
        // upload, and that second call takes the else branch.
        if (!avatarUploaded) {
            verifyGroupName();
        } else {
            String name = nameEdit.getText().toString().trim();
            String introduce = introduceEdit.getText().toString().trim();
            String location = MasterManager.getMaster().getLocation();
            // An empty stored location or unavailable location permission both result in an empty
            // location string being sent.
            if (TextUtils.isEmpty(location) || !LocationPermissions.isLocationAvailable()) {
                location = "";
            }
            int gender = UserCardManager.getMasterCard().getGenderType();
            // A positive gender on the master card sends the request at once. Otherwise the user's
            // honor is queried asynchronously and submitCreate decides.
            if (gender > 0) {
                GroupRequest.createGroup(name, introduce, location, gender, Integer.valueOf(selectedCategory.getCategoryId()), 1);
                showWaitingDialog(R.string.group_creating);
            } else {
                // A copy is needed because location is reassigned above, and a lambda can only
                // capture effectively final locals.
                String submitLocation = location;
                UserViewHelper.queryUserHonor(MasterManager.getMasterId(), (card, honor) -> submitCreate(name, introduce, submitLocation, gender, card, honor), false);
            }
        }

    }

    private void submitCreate(String name, String introduce, String location, int gender, UserCard card, UserHonor honor) {
        // A null honor becomes an empty UserHonor so getGender can be called. If the honor gender
        // is not positive, nothing is sent and no waiting dialog appears.
        UserHonor h = honor == null ? new UserHonor() : honor;
        if (h.getGender() > 0) {
            // The gender sent is still the master card value passed in, not the honor's gender.
            GroupRequest.createGroup(name, introduce, location, gender, Integer.valueOf(selectedCategory.getCategoryId()), 1);
            showWaitingDialog(R.string.group_creating);
        }
    }

    @Override
    public void finish() {
        // Any loaded avatar message, non-blank name or introduction, or a chosen category makes
        // leaving require confirmation. Otherwise the screen closes immediately.
        if (categoryLoaded || !TextUtils.isEmpty(nameEdit.getText().toString().trim())
                || !TextUtils.isEmpty(introduceEdit.getText().toString().trim()) || selectedCategory != null) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
            builder.setMessage(R.string.group_abort_create);
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Calls BaseActivity's finish directly. Calling this override again would only
                    // show the dialog again.
                    GroupCreateUI.super.finish();
                }
            });
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.create().show();
        } else {
            super.finish();
        }
    }

    private void updateSubmitState() {
        // All four must hold: avatar message received, non-blank name, non-blank introduction and
        // a selected category.
        if (categoryLoaded && nameEdit.getText().toString().trim().length() != 0 && introduceEdit.getText().toString().trim().length() != 0 && selectedCategory != null) {
            getHeader().getRightButton().setEnabled(true);
        } else {
            getHeader().getRightButton().setEnabled(false);
        }
    }

    private void selectAvatar() {
        // When showNetworkUnavailableIfNeed returns true, the picker is not launched.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        // The picked image comes back through onActivityResult, which forwards it to
        // GroupPhotoPicker.
        GroupPhotoPicker.launchPicker(this, MasterManager.getMasterId());
    }

    private void verifyGroupName() {
        // The waiting dialog is dismissed in the upload callback, whatever the result.
        showWaitingDialog(R.string.group_uploading_avatar);
        final String groupName = nameEdit.getText().toString().trim();
        // The trimmed group name is sent along with the avatar upload. The callback reports pass
        // or fail.
        GroupPhotoPicker.uploadAvatar(MasterManager.getMasterId(), groupName, new GroupPhotoPicker.ResultCallback() {
            @Override
            public void onResult(boolean pass) {
                dismissWaitingDialog();
                if (pass) {
                    avatarUploaded = true;
                    // Re-enters the submit handler with the flag now set, so it goes straight to
                    // the create request. The null view is fine because that handler never reads
                    // its argument.
                    onHeaderRightButtonClick(null);
                } else {
                    showToast(R.string.chat_room_modify_failed);
                    // On failure the flag stays false, so the next submit tries the upload again.
                    avatarUploaded = false;
                }
            }
        });
    }

    private void displayAvatar(int roomId) {
        GroupAvatarLoader.loadAvatar(roomId, avatarImage, avatarOptions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base handling so GroupPhotoPicker can process the picked image.
        GroupPhotoPicker.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the case where onInitView never created the binders.
        if (nameLimiter != null) {
            nameLimiter.unbind(nameEdit);
        }
        if (introduceLimiter != null) {
            introduceLimiter.unbind(introduceEdit);
        }
    }
}
