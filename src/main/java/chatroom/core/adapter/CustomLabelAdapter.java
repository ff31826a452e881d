/*
 * Binds a list of room topic labels into rows, highlighting the one whose name matches the current
 * selection and styling rows by a label type fixed at construction. selectTag toggles the selected
 * name and triggers a rebind, and during that rebind bindView rebuilds the RoomTagModel that
 * getSelectedLabel later returns. The special add-custom-tag entry opens an input dialog instead,
 * guarded by a two-second throttle and a power check. New tags are sent for a sensitive-word check
 * before being stored through TopicTagUtils.
 */
package chatroom.core.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.UserSettings;

import chatroom.common.util.HelpBrowser;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.TopicTagUtils;
import chatroom.core.model.PowerInfo;
import chatroom.core.model.RoomTagModel;
import chatroom.core.widget.CustomTagAddDialog;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.model2.Label;
import common.ui.BaseListAdapter;

import java.util.List;

/**
 * 自定义标签列表Adapter
 */
@SuppressWarnings("unchecked")
public class CustomLabelAdapter extends BaseListAdapter {

    /**
     * Must stay non-null because selectTag calls equals on it, so callers pass an empty string
     * rather than null for no selection. An empty string means nothing is selected.
     */
    private String selectedTag = ""; // 选中标签
    /**
     * Rebuilt by bindView each time the row matching selectedTag is bound. It stays null until
     * such a row has been bound, and it is not cleared when the selection changes.
     */
    private RoomTagModel selectedLabel; // 选中标签
    /**
     * Values 1 and 2 get their own row styling in bindView; any other value takes the
     * colour-tinted branch.
     */
    private int labelType = 0; // 标签类型
    /**
     * Starts at construction time, so showAddTagDialog also ignores calls within the first two
     * seconds after the adapter is created.
     */
    private long lastAddTime = System.currentTimeMillis();// 最后一次弹出添加标签界面的时间点

    /**
     * @param context     上下文
     * @param dataList    标签列表
     * @param selectedTag 选中的标签
     * @param type        标签类型
     */
    public CustomLabelAdapter(Context context, List<Label> dataList, String selectedTag, int type) {
        super(context, dataList);
        this.selectedTag = selectedTag;
        this.labelType = type;
    }

    @Override
    public View getView(Object data, int position, View contentView, ViewGroup parent) {
        // BaseListAdapter passes items untyped, so the list must hold only Label objects or this
        // cast throws.
        return bindView((Label) data, position, contentView, parent);
    }

    public View bindView(Label data, final int position, View contentView, ViewGroup parent) {
        // A freshly inflated row caches its three child views in a ViewHolder stored as the view's
        // tag, and a recycled row reuses them. Any property not set below therefore keeps the
        // value from the row previously bound to this view.
        ViewHolder holder = null;
        if (contentView == null) {
            contentView = getLayoutInflater().inflate(R.layout.custom_room_topic_label, null, false);
            holder = new ViewHolder();
            holder.labelText = (TextView) contentView.findViewById(R.id.room_topic_label);
            holder.rootLayout = (RelativeLayout) contentView.findViewById(R.id.root_layout);
            holder.deleteButton = (ImageView) contentView.findViewById(R.id.delete_view);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        holder.labelText.setText(data.getName());

        // Names are compared exactly. The selected branch also records the row's name, its extra
        // string as the colour (empty when null), and a tag type equal to labelType.
        if (data.getName().equals(selectedTag)) { // 选中状态
            selectedLabel = new RoomTagModel();
            selectedLabel.setTagName(data.getName());
            selectedLabel.setTagColour(data.getExtra() == null ? "" : data.getExtra());
            if (labelType == 1) {
                holder.deleteButton.setVisibility(View.GONE);
                holder.labelText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_room_list_official_label, 0, 0, 0);
                holder.rootLayout.setBackgroundResource(R.drawable.room_topic_edit_official_label_bg_selected);
                selectedLabel.setTagType(1);
            } else if (labelType == 2) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.labelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.rootLayout.setBackgroundResource(R.drawable.room_topic_edit_custom_label_bg_selected);
                selectedLabel.setTagType(2);
            } else {
                holder.labelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.deleteButton.setVisibility(View.GONE);
                // Other types look the label up by id. When it is found, the custom background is
                // applied and its fill is set to that label's level value as a colour int; the
                // background must be a GradientDrawable for the cast to succeed. When no label is
                // found, the background stays as previously bound.
                Label temp = TopicTagUtils.findTopicTagById(data.getId());
                int color;
                if (temp != null) {
                    holder.rootLayout.setBackgroundResource(R.drawable.room_topic_lable_bg_custom);
                    GradientDrawable bgDrawable = (GradientDrawable) holder.rootLayout.getBackground();
                    color = temp.getLevel();
                    bgDrawable.setColor(color);
                }
                selectedLabel.setTagType(0);
            }
            holder.labelText.setTextColor(getContext().getResources().getColor(R.color.white));
        } else { // 未选中状态
            // For type 2, every unselected row except the add-custom-tag entry shows a delete
            // button. The add entry falls to the last branch, which hides it.
            if (labelType == 2 && !data.getName().equals(getContext().getString(R.string.room_topic_add_custom_tag))) { // 自定义标签
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.labelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (labelType == 1) {
                holder.labelText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_room_list_official_label, 0, 0, 0);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.labelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            holder.rootLayout.setBackgroundResource(R.drawable.room_topic_edit_label_bg_normal);
            holder.labelText.setTextColor(getContext().getResources().getColor(R.color.room_topic_lable_text));

        }

        // Reattached on every bind so a recycled row deletes the label it currently shows, not the
        // one it was first created for.
        holder.deleteButton.setOnClickListener(view -> removeLabel(data, view));

        return contentView;
    }

    private static void removeLabel(Label data, View view) {
        // Removal is keyed by the label's name. Message 40120325 is then sent with no payload; the
        // same id is sent with the tag after a successful add.
        TopicTagUtils.removeCustomTag(data.getName());
        MessageProxy.sendMessage(40120325);
    }

    /**
     * 选中或取消选中标签
     *
     * @param label 标签名
     */
    public void selectTag(String label) {
        // The add-custom-tag entry is never selected: tapping it opens the dialog and leaves
        // selectedTag untouched.
        if (getContext().getString(R.string.room_topic_add_custom_tag).equals(label)) { // 弹出添加自定义标签对话框
            showAddTagDialog();
            return;
        }
        // Toggle: choosing A with nothing selected sets A, choosing A again resets to empty, and
        // choosing B while A is selected switches to B. The rebind then refreshes highlighting and
        // selectedLabel.
        if (!selectedTag.equals(label))
            selectedTag = label;
        else
            selectedTag = "";

        notifyDataSetChanged();
    }

    /**
     * 输入框
     */
    public void showAddTagDialog() {

        // With lastAddTime at 10.0 s, a call at 11.5 s sees 1500 ms < 2000 ms and returns.
        // lastAddTime is only updated when a call gets through.
        if (System.currentTimeMillis() - lastAddTime < 2 * 1000L) {
            return;
        }
        lastAddTime = System.currentTimeMillis();

        // Power entry 2 decides access. A missing entry counts as insufficient power and shows the
        // prompt with a link to the help page.
        PowerInfo minInfo = ChatRoomManager.findMic(2);
        boolean isPasssed = minInfo != null && minInfo.getPower() >= minInfo.getRequiredPower();

        if (isPasssed) {
            final CustomTagAddDialog dialog = new CustomTagAddDialog(getContext());
            dialog.setTitle(R.string.profile_my_custom_label);
            dialog.setHintRes(R.string.profile_label_four_word);
            // Input is limited to four characters.
            dialog.setMaxLength(4);
            // 输入框确认事件
            dialog.setOnPositionListener((dlg, editText) -> addCustomTag(dialog, dlg, editText));

            dialog.show();
        } else {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.profile_my_custom_label_no_power);
            builder.setPositiveButton(R.string.room_expression_power_more, (dialog1, which) -> openPowerMore(dialog1, which));

            builder.setNegativeButton(R.string.common_close, null);

            builder.create().show();
        }

    }

    private void addCustomTag(final CustomTagAddDialog dialog, Dialog dlg, EditText editText) {
        // The trimmed text is the transaction token under key CustomLabel_Check with a 5 s
        // timeout. checkSensitiveWord is sent only when the returned transaction reports
        // isRepeated() as false. Empty input is not rejected here.
        if (editText != null) {
            final String tag = editText.getText().toString().trim();
            if (!TransactionManager.newTransaction("CustomLabel_Check",
                    tag, 5 * 1000L, new ClientTransaction.SimpleTransactionListener() {

                        @Override
                        public void onTransactionCompleted(Object token, Object result) {
                            // The result is cast to int, so it must arrive as an Integer. Code
                            // 1020047 only shows the illegal-label toast and keeps the dialog
                            // open. Any other code stores the tag at once, then on the UI thread
                            // sends 40120325 with the tag and closes the dialog.
                            if ((int) result == 1020047) {
                                AppUtils.showToast(R.string.profile_my_custom_label_illegal);
                            } else {
                                TopicTagUtils.addCustomTag(tag);
                                Dispatcher.runOnUiThread(() -> sendAndDismiss(tag, dialog));
                            }
                        }

                        private static void sendAndDismiss(String s, CustomTagAddDialog dialog) {
                            MessageProxy.sendMessage(40120325, s);
                            dialog.dismiss();
                        }
                    }).isRepeated()) {
                UserSettings.checkSensitiveWord(3, tag);
            }
        }
    }

    private static void openPowerMore(DialogInterface dialog, int which) {
        HelpBrowser.openRoomCommendHelp();
    }

    // 获取选定的标签
    public String getSelectedTag() {
        return selectedTag;
    }

    // 获取选定的标签
    public RoomTagModel getSelectedLabel() {
        // With no selection, a fresh empty model is returned instead of the last one built, so a
        // deselected state never returns the previous label.
        if ("".equals(selectedTag)) {
            return new RoomTagModel();
        }
        return selectedLabel;
    }

    /**
     * ViewHolder
     */
    public static class ViewHolder {
        public TextView labelText; // 标签内容
        private RelativeLayout rootLayout; // 标签的布局，用来设置标签的背景色
        private ImageView deleteButton;// 删除按钮
    }

}
