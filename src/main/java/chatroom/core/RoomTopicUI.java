/*
 * Runs a screen where the user edits a chat room's topic text and picks a tag from one of three
 * grids: visible topic tags, official topics and saved custom tags. onInitView builds the views
 * and grids. handleMessage fills the official grid, reloads custom tags or closes the screen,
 * depending on the message. The three click handlers first clear the other two grids and then
 * select the tapped item. updateConfirmState then enables or disables the header's right button.
 * Pressing that button returns the topic and the chosen tag to the caller as an OK result and
 * finishes.
 */
package chatroom.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.adapter.CustomLabelAdapter;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.TopicTagUtils;
import chatroom.core.model.RoomTagModel;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;

import common.model2.Label;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

import java.util.ArrayList;
import java.util.List;

public class RoomTopicUI extends BaseActivity implements AdapterView.OnItemClickListener {
    private TextView textNum;
    private EditText topicEdit;
    private GridView topicGrid;
    /**
     * Click positions from topicGrid index into this list, so it must stay the list given to
     * topicAdapter.
     */
    private List<Label> topics;
    private CustomLabelAdapter topicAdapter;
    private GridView officialTopicGrid;
    /**
     * Starts empty and is later refilled in place with clear and addAll rather than being
     * replaced.
     */
    private List<Label> officialTopics;
    private CustomLabelAdapter officialAdapter;
    private RoomInfo2 roomInfo;

    private TextView officialTopicLabel;
    private LinearLayout customTopicView;
    private GridView customTopicGrid;
    /**
     * Replaced on message 40120325 and handed to the adapter with setItems; onCustomTopicClick
     * indexes this field by position, so the field and the adapter must be updated together.
     */
    private List<Label> customTopics;
    private CustomLabelAdapter customTopicAdapter;

    private ScrollView scrollRoot;

    private TextWatcherBinder topicInputBinder;


    /**
     * Registered in onCreate; 40120019 has no case in handleMessage and falls through to default.
     */
    private int[] messageIds = new int[]{
            40120019,
            40120016,
            40120285,
            40120294,
            40120325
    };

    @Override
    protected boolean handleMessage(Message msg) {
        // Returns false for every message, handled or not.
        switch (msg.what) {
            case 40120016:
                finish();
                break;
            case 40120285:
                finish();
                break;
            case 40120294:
                // The grid and its label are made visible only for a non-empty list;
                // applyCurrentTopic still runs afterwards, so the room's current tag is
                // preselected even when no official topics arrive.
                List<Label> cur = (List<Label>) msg.obj;
                if (cur != null && cur.size() > 0) {
                    officialTopics.clear();
                    officialTopics.addAll(cur);
                    officialAdapter.notifyDataSetChanged();
                    officialTopicGrid.setVisibility(View.VISIBLE);
                    officialTopicLabel.setVisibility(View.VISIBLE);
                }
                applyCurrentTopic();
                break;
            case 40120325:
                // Skipped until onInitView has assigned the list; the saved tags are then reread
                // and the page is scrolled to its end.
                if (customTopics != null) {
                    customTopics = TopicTagUtils.getSavedTopicTags();
                    customTopicAdapter.setItems(customTopics);
                    customTopicAdapter.notifyDataSetChanged();
                    scrollRoot.fullScroll(View.FOCUS_DOWN);

                    // msg.obj is an optional tag name. The topic grid is cleared in either case,
                    // but only a non-null name clears the official grid and selects that custom
                    // tag.
                    String customName = (String) msg.obj;
                    if (topicAdapter != null) {
                        if (!topicAdapter.getSelectedTag().equals("")) {
                            topicAdapter.selectTag("");
                        }
                    }
                    if (customName != null) {
                        if (officialAdapter != null) {
                            if (!officialAdapter.getSelectedTag().equals("")) {
                                officialAdapter.selectTag("");
                            }
                        }
                        customTopicAdapter.selectTag(customName);
                    }
                    updateConfirmState();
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
        setContentView(R.layout.ui_room_topic);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        this.roomInfo = ChatRoomManager.getRoomInfo();
        // finish() does not return from this method. The rest of the setup still runs, and
        // later reads of roomInfo allow for it being null.
        if (roomInfo == null || !roomInfo.isValid()) {
            finish();
        }

        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleText().setText("设置话题");
        getHeader().getRightText().setText("完成");
        getHeader().getRightText().setEnabled(false);
        textNum = findViewById(R.id.room_topic_text_num);
        topicEdit = findViewById(R.id.room_topic_edit_text);
        // The limit of 20 matches the counter text "/20". Length is counted with
        // MaxLengthFilter.getByteLength, which can differ from the plain character count.
        topicEdit.setFilters(new InputFilter[]{new MaxLengthFilter(20)});

        topicGrid = findViewById(R.id.room_topic_grid_view);
        officialTopicLabel = findViewById(R.id.room_official_topid_label);
        officialTopicGrid = findViewById(R.id.room_official_topic_grid_view);
        scrollRoot = findViewById(R.id.scroll_root);
        topicInputBinder = new TextWatcherBinder();
        // The watcher recounts on every edit, so the counter and the confirm button always follow
        // the current text.
        topicInputBinder.bindInputWithCallback(topicEdit, 20, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                int len = MaxLengthFilter.getByteLength(s.toString());
                textNum.setText(len + "/20");
                int color = cn.velmeria.lmkit.R.color.v5_font_level_2_color;
                // For example, a byte length of 14 keeps the level-2 font colour, and 15 switches
                // the counter to the theme colour.
                if (len >= 15){
                    color = R.color.v5_theme_color;
                }
                textNum.setTextColor(getResources().getColor(color));
                updateConfirmState();
            }
        });
        topics = TopicTagUtils.getVisibleTopicTags();
        // The last argument is 0 here, 1 for official and 2 for custom: the same numbers
        // applyCurrentTopic switches on as tag types.
        topicAdapter = new CustomLabelAdapter(this, topics, "", 0);
        topicGrid.setAdapter(topicAdapter);
        topicGrid.setOnItemClickListener(this);

        officialTopics = new ArrayList<>();
        officialAdapter = new CustomLabelAdapter(this, officialTopics, "", 1);
        officialTopicGrid.setAdapter(officialAdapter);
        officialTopicGrid.setOnItemClickListener((parent, view, position, id) -> onOfficialTopicClick(parent, view, position, id));

        // 自定义标签
        customTopicView = findViewById(R.id.custom_topic_view);
        customTopicGrid = findViewById(R.id.room_custom_topic_grid_view);

        customTopicView.setVisibility(View.VISIBLE);
        customTopics = TopicTagUtils.getSavedTopicTags();
        customTopicGrid.setNumColumns(3); // 自定义标签是3列
        customTopicAdapter = new CustomLabelAdapter(getContext(), customTopics, "", 2);
        customTopicGrid.setAdapter(customTopicAdapter);
        customTopicGrid.setOnItemClickListener((parent, view, position, id) -> onCustomTopicClick(parent, view, position, id));
    }

    /**
     * The other grids are cleared before the new selection so that updateConfirmState reads only
     * this grid's tag as selected.
     */
    private void onOfficialTopicClick(AdapterView<?> parent, View view, int position, long id) {
        if (topicAdapter != null) {
            // 当前展示的官方话题选中  自定义标签全部置为未选中
            if (!topicAdapter.getSelectedTag().equals("")) {
                topicAdapter.selectTag("");
            }
        }
        if (customTopicAdapter != null) {
            if (!customTopicAdapter.getSelectedTag().equals("")) {
                customTopicAdapter.selectTag("");
            }
        }
        officialAdapter.selectTag(officialTopics.get(position).getName());
        updateConfirmState();
    }

    private void onCustomTopicClick(AdapterView<?> parent, View view, int position, long id) {
        if (topicAdapter != null) {
            if (!topicAdapter.getSelectedTag().equals("")) {
                topicAdapter.selectTag("");
            }
        }
        if (officialAdapter != null) {
            if (!officialAdapter.getSelectedTag().equals("")) {
                officialAdapter.selectTag("");
            }
        }
        customTopicAdapter.selectTag(customTopics.get(position).getName());
        updateConfirmState();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Acts only on ACTION_DOWN. A touch outside the focused EditText's visible rectangle hides
        // the keyboard, and the event is still passed on as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view != null && view instanceof EditText) {
                Rect r = new Rect();
                if (view.getGlobalVisibleRect(r) && !r.contains((int) event.getX(), (int) event.getY())) {
                    ActivityHelper.hideSoftInput(this);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onInitData() {
        // Only sends the query; the screen stays usable before any reply.
        ChatRoomRequest.queryChatroomTagPower();
    }

    private void applyCurrentTopic() {
        // Selects the room's saved tag in the grid that matches its type (0, 1 or 2); any other
        // type selects nothing, but the tips text is still loaded. The cursor is then put at the
        // end of the text.
        RoomTagModel model = roomInfo != null ? roomInfo.getRoomTagInfo() : null;
        if (model != null) {
            switch (model.getTagType()) {
                case 0:
                    topicAdapter.selectTag(model.getTagName());
                    break;
                case 1:
                    officialAdapter.selectTag(model.getTagName());
                    break;
                case 2:
                    customTopicAdapter.selectTag(model.getTagName());
                    break;
                default:
                    break;
            }
            topicEdit.setText(model.getTips());
            topicEdit.setSelection(topicEdit.length());
        }
    }

    /**
     * 更新确认按钮状态
     * 1.无主标签和主话题不允许点击
     */
    private boolean updateConfirmState() {
        // With a saved model, the button is enabled as soon as the text differs from the saved
        // tips or the saved tag name differs from any one grid's selection. For example, saved tag
        // "A" chosen in the topic grid still differs from the official grid's "". Without that,
        // the button is enabled when any text or selection is non-empty.
        String customName = "";
        RoomTagModel model = roomInfo != null ? roomInfo.getRoomTagInfo() : null;
        String topicName = topicEdit.getText().toString().trim();

        String officialTopic = topicAdapter.getSelectedTag();
        String officialManual = officialAdapter.getSelectedTag();
        // Unlike the other two adapters, the custom adapter is null-checked, and "" stands for no
        // custom selection.
        if (customTopicAdapter != null){
            customName = customTopicAdapter.getSelectedTag();
        }
        // 重复编辑话题页修改话题和标签
        if (model != null) {
            if (!topicName.equals(model.getTips()) ||
                    !model.getTagName().equals(officialTopic) ||
                    !model.getTagName().equals(officialManual) ||
                    !model.getTagName().equals(customName)
            ) {
                getHeader().getRightText().setEnabled(true);
                return true;
            }
        }
        // The text was trimmed, so a topic of only spaces counts as empty here.
        if ("".equals(topicName) && "".equals(officialTopic) && "".equals(customName) && "".equals(officialManual)) {
            if (TextUtils.isEmpty(topicName)) {
                getHeader().getRightText().setEnabled(false);
                return false;
            }
            getHeader().getRightText().setEnabled(true);
            return true;
        } else {
            getHeader().getRightText().setEnabled(true);
            return true;
        }
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // Grids are tried in order: topic, then official, then custom. tagInfo always comes from
        // the same adapter as tagName. Newlines are removed after trimming, so "a\nb" is sent as
        // "ab".
        RoomTagModel tagInfo = topicAdapter.getSelectedLabel();
        String topicName = topicEdit.getText().toString().trim().replace("\n", "");
        String tagName = topicAdapter.getSelectedTag();
        if (tagName.equals("")) {
            tagName = officialAdapter.getSelectedTag();
            tagInfo = officialAdapter.getSelectedLabel();
        }
        if (tagName.equals("")) {
            tagName = customTopicAdapter.getSelectedTag();
            tagInfo = customTopicAdapter.getSelectedLabel();
        }

        Intent intent = new Intent();
        intent.putExtra("topic", topicName);
        intent.putExtra("tag_name", tagName);
        // With no tag, the result still carries tag_type 0 and an empty tag_colour, so the caller
        // always finds all four extras.
        if (!"".equals(tagName) && tagInfo != null) {
            intent.putExtra("tag_type", tagInfo.getTagType());
            intent.putExtra("tag_colour", tagInfo.getTagColour());
        } else {
            intent.putExtra("tag_type", 0);
            intent.putExtra("tag_colour", "");
        }
        // The overridden finish hides the soft keyboard before closing.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (officialAdapter != null) {
            if (!officialAdapter.getSelectedTag().equals("")) {
                officialAdapter.selectTag("");
            }
        }
        if (customTopicAdapter != null) {
            if (!customTopicAdapter.getSelectedTag().equals("")) {
                customTopicAdapter.selectTag("");
            }
        }
        // Same pattern as the official and custom handlers: clear the other grids, select this
        // one, then recheck the button.
        topicAdapter.selectTag(topics.get(position).getName());
        updateConfirmState();
    }

    @Override
    public void finish() {
        ActivityHelper.hideSoftInput(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMessages(40120019);
        if (topicInputBinder != null){
            topicInputBinder.unbind(topicEdit);
        }
    }

    public static void start(Activity activity) {
        // Does nothing when the caller is not running. The result comes back to the caller's
        // onActivityResult under request code 38644.
        if (!ActivityHelper.isActivityRunning(activity)) {
            return;
        }
        Intent intent = new Intent(activity, RoomTopicUI.class);
        activity.startActivityForResult(intent, 38644);
    }
}
