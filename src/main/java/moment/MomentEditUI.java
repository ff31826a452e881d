/*
 * Collects a moment's text and one kind of attachment, chosen from the launch extras in
 * onInitView: a forwarded moment, a voice recording, a video, or pictures by default. The static
 * start and launch methods only build those extras. Picture paths instead go through the shared
 * MomentUtils selected-images list. Publishing in onHeaderRightButtonClick follows the same
 * precedence. Forwards and recordings are sent through MomentManager directly, while pictures or
 * video are handed to a BaseMomentEditFragment, which reports back through editCallback.
 */
package moment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.jiubanapp.android.R;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import moment.data.MomentManager;
import moment.data.MomentUtils;
import moment.model.MomentInfo;
import moment.model.MomentMessageBody;
import moment.model.UserBrief;

/**
 * The moment editor: a text box above the part that holds the pictures or the video, or a voice
 * recording, or the moment being forwarded. The header's right button publishes; going back asks
 * before anything is lost.
 */
public class MomentEditUI extends BaseActivity {

    /**
     * Intent extra keys. The launchers write them and onInitView reads them.
     */
    private static final String EXTRA_CONTENT = "extra_content";
    private static final String EXTRA_VIDEO_PATH = "extra_video_path";
    private static final String EXTRA_RECORD_PATH = "extra_record_path";
    private static final String EXTRA_RECORD_DELAYED = "extra_record_delayed";
    private static final String EXTRA_RELAY_MOMENT = "extra_relay_moment";
    private static final String EXTRA_POWER = "extra_power";
    private static final String EXTRA_RECORD_TYPE = "extra_record_type";

    private EditText contentEdit;
    private TextView recordView;
    private BaseMomentEditFragment editFragment;
    private String recordPath;
    /**
     * Starts empty rather than null because it is passed straight to MomentManager when a
     * recording is sent.
     */
    private String recordImagePath = "";
    private boolean recordDelayed;
    private MomentInfo relayMoment;
    /**
     * Privacy sent with the moment. It stays public unless the launcher set EXTRA_POWER.
     */
    private int power = MomentPowerSelectUI.POWER_PUBLIC;
    /**
     * Set by the edit fragment through setHasContent. When true, a picture or video moment may be
     * sent without text.
     */
    private boolean hasContent;

    /**
     * A text or picture moment with the pictures selected so far.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MomentEditUI.class));
    }

    /**
     * A moment about a topic; the text starts with the topic.
     */
    public static void start(Context context, String topic) {
        Intent intent = new Intent(context, MomentEditUI.class);
        // A topic of music becomes #music#. A null or empty topic gives empty text.
        intent.putExtra(EXTRA_CONTENT, TextUtils.isEmpty(topic) ? "" : "#" + topic + "#");
        context.startActivity(intent);
    }

    public static void startWithTopic(Context context, String topic) {
        start(context, topic);
    }

    /**
     * A picture moment of one image, with the given privacy and text.
     */
    public static void start(Context context, String imagePath, int privacy, int fromType, String content) {
        ArrayList<String> images = new ArrayList<>();
        images.add(imagePath);
        startWithPictures(context, images, privacy, PictureMomentEditFragment.maxPictureCount, fromType, content, privacy);
    }

    public static void startWithPictures(Context context, ArrayList<String> images, int selected, int maxCount,
                                         int fromType, String content, int privacy) {
        // The list is cleared first so an earlier selection does not carry over into this one.
        MomentUtils.getSelectedImages().clear();
        MomentUtils.getSelectedImages().addAll(images);
        Intent intent = new Intent(context, MomentEditUI.class);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_POWER, privacy);
        context.startActivity(intent);
    }

    /**
     * After pictures were picked for a new moment.
     */
    public static void launch(Activity activity) {
        start(activity);
    }

    /**
     * A voice moment. With no recording yet the recording page opens first, and its result
     * (message 40200028) is attached when it comes back.
     */
    public static void launch(Context context, String audioPath, int type) {
        Intent intent = new Intent(context, MomentEditUI.class);
        // A null path is stored as empty. This still marks the launch as a voice moment, because
        // onInitView checks whether the key is present, not its value. The empty path then opens
        // MomentRecordUI.
        intent.putExtra(EXTRA_RECORD_PATH, audioPath == null ? "" : audioPath);
        intent.putExtra(EXTRA_RECORD_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * A recording made in a chat room: type 6 is a screen video, any other a voice recording
     * sent as a delayed record moment.
     */
    public static void startWithMedia(Activity activity, String path, int mediaCount, int momentType, String content, int roomId) {
        Intent intent = new Intent(activity, MomentEditUI.class);
        // A video path leads onInitView to the video fragment. A record path together with
        // EXTRA_RECORD_DELAYED makes publishing use sendRecordMomentDelayed.
        if (momentType == 6) {
            intent.putExtra(EXTRA_VIDEO_PATH, path);
        } else {
            intent.putExtra(EXTRA_RECORD_PATH, path);
            intent.putExtra(EXTRA_RECORD_DELAYED, true);
        }
        intent.putExtra(EXTRA_CONTENT, content);
        activity.startActivity(intent);
    }

    /**
     * Forwards a moment.
     */
    public static void startWithMoment(Activity activity, MomentInfo moment) {
        Intent intent = new Intent(activity, MomentEditUI.class);
        intent.putExtra(EXTRA_RELAY_MOMENT, moment);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_moment_edit);
        // Subscribes to the recording result so a recording made in MomentRecordUI can be attached
        // when the user returns.
        registerMessages(40200028);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleTextView().setText(R.string.moment_forward);
        getHeader().getRightTextView().setText(R.string.common_submit);
        contentEdit = (EditText) findViewById(R.id.moment_edit_content);
        recordView = (TextView) findViewById(R.id.moment_edit_record);

        Intent intent = getIntent();
        String content = intent.getStringExtra(EXTRA_CONTENT);
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
            contentEdit.setSelection(content.length());
        }
        power = intent.getIntExtra(EXTRA_POWER, MomentPowerSelectUI.POWER_PUBLIC);
        // Non-null only after startWithMoment. It takes precedence over every other extra, both
        // here and when publishing.
        relayMoment = (MomentInfo) intent.getSerializableExtra(EXTRA_RELAY_MOMENT);
        recordDelayed = intent.getBooleanExtra(EXTRA_RECORD_DELAYED, false);
        String videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH);

        // Precedence: forward first, then a record path (by key presence), then a video path, else
        // pictures.
        if (relayMoment != null) {
            getHeader().getTitleTextView().setText(R.string.moment_forward);
        } else if (intent.hasExtra(EXTRA_RECORD_PATH)) {
            getHeader().getTitleTextView().setText(R.string.moment_record_default);
            setRecord(intent.getStringExtra(EXTRA_RECORD_PATH), "");
            // No recording yet, so the recorder opens. Its result arrives under code 40200028 in
            // handleMessage.
            if (TextUtils.isEmpty(recordPath)) {
                startActivity(new Intent(this, MomentRecordUI.class));
            }
        } else if (!TextUtils.isEmpty(videoPath)) {
            getHeader().getTitleTextView().setText(R.string.moment_share_video);
            showFragment(VideoMomentEditFragment.newInstance(videoPath, false));
        } else {
            getHeader().getTitleTextView().setText(R.string.moment_share_text);
            showFragment(PictureMomentEditFragment.newInstance(0));
        }
    }

    /**
     * Stores the fragment for publishing, back and key handling, and sets editCallback before the
     * transaction runs.
     */
    private void showFragment(BaseMomentEditFragment fragment) {
        editFragment = fragment;
        fragment.setListener(editCallback);
        // commitAllowingStateLoss lets the replacement go through even after state has been saved,
        // but then the change is not part of the saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.moment_edit_fragment_container, fragment).commitAllowingStateLoss();
    }

    private void setRecord(String path, String imagePath) {
        recordPath = path;
        recordImagePath = imagePath == null ? "" : imagePath;
        // The record view is visible only while a path is set. An empty path hides it.
        recordView.setVisibility(TextUtils.isEmpty(path) ? View.GONE : View.VISIBLE);
        recordView.setText(R.string.moment_record_default_text);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Only a MomentMessageBody under the registered code is taken. Anything else returns
        // false.
        if (msg.what == 40200028 && msg.obj instanceof MomentMessageBody) {
            MomentMessageBody body = (MomentMessageBody) msg.obj;
            setRecord(body.getRecordPath(), body.getImagePath());
            return true;
        }
        return false;
    }

    /**
     * The picture picker is started on the activity (request 20088), so its result is handed on
     * to the edit part.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // editFragment stays null for forwards and recordings, because no fragment is shown for
        // them.
        if (editFragment != null) {
            editFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        String content = getText();
        // From this screen, the mentioned users and the tags are always empty lists, and the extra
        // argument is always 0.
        List<UserBrief> users = new ArrayList<>();
        List<Integer> tags = new ArrayList<>();
        // Same precedence as in onInitView, so what is sent matches what was shown.
        if (relayMoment != null) {
            MomentManager.sendRelayMoment(content, relayMoment, power, users, 0, tags);
        } else if (!TextUtils.isEmpty(recordPath)) {
            if (recordDelayed) {
                MomentManager.sendRecordMomentDelayed(recordImagePath, recordPath, content, power, users, false, 0, tags);
            } else {
                MomentManager.sendRecordMoment(recordImagePath, recordPath, content, power, users, false, 0, tags);
            }
        } else if (editFragment != null) {
            // With no fragment content and text that MomentUtils.hasText rejects, only the tip
            // appears and the editor stays open.
            if (!hasContent && !MomentUtils.hasText(content)) {
                showToast(R.string.moment_comment_tip);
                return;
            }
            // The fragment does the sending with the text and privacy, and the activity then
            // finishes.
            editFragment.onDataReady(content, power, users, 0, tags);
        } else {
            // There is nothing to publish, so the screen stays open.
            return;
        }
        finish();
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        // When the fragment reports canGoBack, its onSubmit handles the back press. Otherwise the
        // page closes at once.
        if (editFragment != null && editFragment.canGoBack()) {
            editFragment.onSubmit();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees key events first. Only keys it does not consume reach the activity.
        if (editFragment != null && editFragment.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * What the picture or video part asks of the editor. Kept apart from the activity, whose
     * getTitle is final.
     */
    private final BaseMomentEditFragment.EditCallback editCallback = new BaseMomentEditFragment.EditCallback() {
        @Override
        public void onResult(boolean result) {
            // Only a true result closes the editor. False keeps it open.
            if (result) {
                finish();
            }
        }

        @Override
        public String getTitle() {
            return getText();
        }

        @Override
        public String getText() {
            return MomentEditUI.this.getText();
        }

        @Override
        public void setHasContent(boolean content) {
            hasContent = content;
        }
    };

    /**
     * Returns empty before onInitView has found the edit box.
     */
    private String getText() {
        return contentEdit == null ? "" : contentEdit.getText().toString();
    }
}
