/*
 * Bottom input bar for an official-message chat, with a text field capped at 500 characters, a
 * send button, a camera button that opens the gallery, and a back button. Every output goes
 * through the InputListener given to setInputListener; without a listener, sends, back taps and
 * media results are dropped. Picked media comes back through the host activity, which must forward
 * onActivityResult to handleActivityResult. The context must be an Activity, because the editor
 * action, gallery and result paths cast it to one.
 */
package message.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.gallery_new.GalleryBuilder;
import common.file.FileUriHelper;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import message.PictureSelectorUI;

/**
 * 官方私信输入框
 * 键盘右下角的操作为 6 的时候 直接发送
 */

public class OfficialMsgInputBox extends RelativeLayout {
    public EditText editText;
    public ImageView sendButton;
    public ImageView cameraButton;
    public LinearLayout chatLayout;
    public ImageView backButton;
    private String cameraPath;
    private InputListener listener;

    /**
     * Passed to the gallery as its limit, so only one photo can be picked.
     */
    private int maxPhotoCount = 1;


    public OfficialMsgInputBox(Context context) {
        this(context, null);
    }

    public OfficialMsgInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_official_input_box, this);
        initViews();
    }

    private void initViews() {
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setFilters(new InputFilter[]{new MaxLengthFilter(500)});//输入框500字限制
        sendButton = (ImageView) findViewById(R.id.send);
        cameraButton = (ImageView) findViewById(R.id.camera);
        chatLayout = (LinearLayout) findViewById(R.id.layout_chat);
        backButton = (ImageView) findViewById(R.id.back);

        // Starts disabled; the watcher below enables it once text exists.
        sendButton.setEnabled(false);

        // Uses the same 500 limit as the filter above. This watcher is the only code that toggles
        // the send button.
        new TextWatcherBinder().bindInputWithCallback(editText, 500, null, new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendButton.setEnabled(s.length() > 0);//如果输入框内容不为空 则 发送按钮变为可用状态
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The done action hides the keyboard and sends any non-empty text, and returning
                // true consumes the action. Other actions return false and keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ActivityHelper.hideSoftInput((Activity) getContext());
                    if (!TextUtils.isEmpty(editText.getText())) {
                        sendText();
                    }
                    return true;
                }
                return false;
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClick();
                }
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });

        cameraButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openPhotoPicker();
            }
        });

    }

    private void openPhotoPicker() {
        // Opens the gallery with nothing preselected, no cropping and no camera tile. Its result
        // arrives through the activity's onActivityResult.
        GalleryBuilder.newBuilder()/*打开图库*/
                .setSelectedPaths(new ArrayList<String>())/*已被选择图片路径*/
                .setMaxCount(maxPhotoCount)//最大可选数量
                .setCropEnabled(false)/*是否开启裁剪*/
                .setShowCamera(false)/*图库是否带照相机*/
                .start((Activity) getContext());
    }

    /**
     * The field is cleared only after a listener takes the text, so with no listener the text
     * stays.
     */
    private void sendText() {
        if (listener != null) {
            listener.onTextSent(editText.getText().toString());
            editText.setText("");
        }
    }

    /**
     * Returns this so setup calls can be chained.
     */
    public OfficialMsgInputBox setInputListener(InputListener listener){
        this.listener = listener;
        return this;
    }


    /**
     * Returns true for the three request codes it handles, even when the result is not OK, so the
     * caller can stop dispatching. Any other code returns false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 32765:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        File file = new File(cameraPath);
                        // A missing or empty capture file is reported with a toast instead of
                        // opening the picture selector.
                        if (file.exists() && file.length() > 0) {

                            Uri fileUri = FileUriHelper.getUriForFile(getContext(), file);
                            PictureSelectorUI.start((Activity) getContext(), fileUri,false);


                        } else {
                            showToast("设备故障, 请重启手机！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            case 32667:
                if (resultCode == Activity.RESULT_OK) {
                    if (null != data) {
                        // A missing duration extra is reported as 0.
                        int duration = data.getIntExtra("extra_duration", 0);
                        if (listener != null) {
                            listener.onMediaSent(cameraPath, duration);
                        }
                    }
                }
                return true;
            case 20088:
                if (resultCode == Activity.RESULT_OK) {
                    if (null != data) {
                        // Each picked path is passed to the listener separately, with duration 0.
                        List<String> list = data.getExtras().getStringArrayList("PhotoPickerUI_Path_List");
                        if (list.size() > 0 && listener != null) {
                            for (String path : list) {
                                listener.onMediaSent(path, 0);
                            }
                        }
                    }
                }
                return true;
            default:
                return false;
        }
    }

    //toast 收纳
    private void showToast(String pic_from_clip) {

        AppUtils.showToast(pic_from_clip);
    }

    /**
     * Receives everything the bar produces: sent text, media paths with a duration, and back taps.
     */
    public interface InputListener {
        void onTextSent(String text);

        void onMediaSent(String path, int duration);

        void onBackClick();
    }


}
