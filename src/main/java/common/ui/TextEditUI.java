/*
 * Lets the user edit one piece of text and returns it to the caller. onPreInitView reads the mode,
 * title, hint, length limit and initial text from the extras. onInitView chooses the single-line
 * or multi-line EditText, caps its length and keeps a "count/max" label updated. onInitData fills
 * in the initial text. The back key and the header's left button both call submit(), so the
 * activity always returns RESULT_OK with the cleaned text.
 */
package common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;

public class TextEditUI extends BaseActivity implements TextView.OnEditorActionListener {
    private int mode;// 编辑模式 1：单行编辑 2：多行编辑
    private String title;// 标题
    private String hint;// 提示
    private int maxLength;// 最大长度
    private String initialText;
    private EditText editText;// 编辑内容EditText
    private TextView countView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_text_edit);
    }

    @Override
    protected void onPreInitView() {
        mode = getIntent().getIntExtra("extra_mode", 1);
        title = getIntent().getStringExtra("extra_title");
        hint = getIntent().getStringExtra("extra_hint");
        // Without the extra the limit is 10 characters.
        maxLength = getIntent().getIntExtra("extra_length", 10);
        initialText = getIntent().getStringExtra("extra_text");
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(title);

        countView = findViewById(R.id.editor_num_of_char);
        if (mode == 1) {
            // Mode 1 uses the single-line field; any other value falls to the multi-line one. Only
            // the chosen field is made visible.
            editText = findViewById(R.id.editor_single_line_edit_text);
        } else {
            editText = findViewById(R.id.editor_multi_line_edit_text);
        }
        editText.setVisibility(View.VISIBLE);
        editText.setHint(hint);
        editText.setOnEditorActionListener(this);
        // Replaces any filters set in the layout. Text longer than maxLength, including the
        // initial text set later, is cut to the limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});// 设置最大输入限制
        editText.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                int length = editText.getText().length();
                // Shows the current length against the limit, e.g. "3/10"; setText in onInitData
                // fires this watcher too, so the label starts correct.
                countView.setText(length + "/" + maxLength);
            }
        });

        ActivityHelper.showSoftInput(this, editText);
    }

    @Override
    protected void onInitData() {
        editText.setText(initialText);
        // Places the cursor after the last character.
        editText.setSelection(editText.length());
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        submit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is turned into a save: submit() runs instead of a plain close, and returning true
        // stops default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            submit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void submit() {
        Intent data = new Intent();
        data.putExtra("return_text",
                editText.getText().toString().trim().replace("\t", "").replace("\n", ""));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action is consumed, so the IME action key does nothing here.
        return true;

    }
}
