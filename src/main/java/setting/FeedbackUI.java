/*
 * Collects a free-text feedback message of up to 140 characters and sends it through ReportApi;
 * after a send the screen closes only when the request succeeds. The input can be pre-filled from
 * the extra written by launchWithContent, which onPreInitView reads and onInitData places in the
 * field. A text watcher keeps the character counter and the header submit button's enabled state
 * in step with the text. The header icon, the header submit button, the IME done action and the
 * back key all go through onClick, so submitting and leaving follow one set of rules. Three
 * underlined links send the user to audio, device or network screens and close this one.
 */
package setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.ReportApi;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.audio.mode.AudioModeManager;
import common.audio.mode.AudioModeSelectorUI;
import common.debug.NetworkDiagnosticsUI;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class FeedbackUI extends BaseActivity implements View.OnClickListener,
		TextView.OnEditorActionListener {

	private EditText contentInput;
	private TextView countView;
	/**
	 * Enforced by the LengthFilter set in onInitData and shown as the counter's denominator, e.g.
	 * "0/140" before any input.
	 */
	private final int maxLength = 140;
	/**
	 * Null when the screen was opened through launch; onInitData then leaves the input empty.
	 */
	private String defaultContent;

	private TextView blackscreenProblemView;
	private TextView audioProblemView;
	private TextView networkProblemView;

	@Override
	protected boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_setting_feedback);
	}

	@Override
	protected void onPreInitView() {
		defaultContent = getIntent().getStringExtra("extra_default_content");
	}

	@Override
	protected void onInitView() {
		initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
		getHeader().getTitleView().setText(R.string.setting_feedback);
		getHeader().getRightTextButton().setText(R.string.common_submit);
		// Starts disabled because the input starts empty; ContentWatcher enables it once the text
		// holds a non-whitespace character.
		getHeader().getRightTextButton().setEnabled(false);
		getHeader().getRightTextButton().setOnClickListener(this);

		blackscreenProblemView = (TextView) findViewById(R.id.tv_blackscreen_problem);
		audioProblemView = (TextView) findViewById(R.id.tv_audio_problem);
		networkProblemView = (TextView) findViewById(R.id.tv_network_problem);

		findViewById(R.id.common_header_left_icon_btn).setOnClickListener(this);
		findViewById(R.id.common_header_right_text_btn).setOnClickListener(
				this);
		contentInput = (EditText) findViewById(R.id.et_content);
		contentInput.setGravity(Gravity.TOP);
		contentInput.setPadding(ViewHelper.dp2px(this, 10.0F),
				ViewHelper.dp2px(this, 10.0F), ViewHelper.dp2px(this, 10.0F),
				ViewHelper.dp2px(this, 10.0F));
		contentInput.setOnEditorActionListener(this);
		contentInput.addTextChangedListener(new ContentWatcher());
		contentInput.setFocusable(true);

		countView = (TextView) findViewById(R.id.tv_num);
		ActivityHelper.showSoftInput(this, contentInput);

		findViewById(R.id.tv_blackscreen_problem).setOnClickListener(this);
		findViewById(R.id.tv_audio_problem).setOnClickListener(this);
		findViewById(R.id.tv_network_problem).setOnClickListener(this);

		blackscreenProblemView.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		audioProblemView.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		networkProblemView.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onInitData() {
		contentInput
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						maxLength) });
		countView.setText("0/" + maxLength);
		if (!TextUtils.isEmpty(defaultContent)) {
			contentInput.setText(defaultContent);
			// Puts the cursor after the pre-filled text so typing continues at the end.
			contentInput.setSelection(defaultContent.length());
		}
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, FeedbackUI.class);
		context.startActivity(intent);
	}

	public static void launchWithContent(Context context, String content) {
		Intent intent = new Intent(context, FeedbackUI.class);
		intent.putExtra("extra_default_content", content);
		context.startActivity(intent);
	}

	/**
	 * Reads the raw text once and then branches on the view id. Leaving and submitting both test
	 * the trimmed text. Text of only spaces counts as empty, so the back icon finishes at once and
	 * submit does nothing. Text " hi " asks for confirmation before leaving and is sent as "hi".
	 */
	public void onClick(View v) {
		String content = contentInput.getText().toString();
		switch (v.getId()) {
		case R.id.common_header_left_icon_btn:
			if (content.trim().length() > 0) {
				showExitDialog();
			} else {
				finish();
			}
			break;
		case R.id.common_header_right_text_btn:
			if (content.trim().length() > 0) {
				submitFeedback(content.trim());
			}
			break;
		// Each shortcut opens its screen and finishes this one without the exit dialog, so any
		// typed text is dropped.
		case R.id.tv_audio_problem:
			startActivity(new Intent(this,AudioModeSelectorUI.class));
			finish();
			break;
		case R.id.tv_blackscreen_problem:
			startActivity(new Intent(this,DevicesSettingUI.class));
			finish();
			break;
		case R.id.tv_network_problem:
			NetworkDiagnosticsUI.launch(this);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the keyboard, then returns without a request when showNetworkUnavailableIfNeed returns
	 * true.
	 */
	private void submitFeedback(final String content) {
		ActivityHelper.hideSoftInput(this);
		if (showNetworkUnavailableIfNeed()) {
			return;
		}
		showWaitingDialog(R.string.common_submitting);
		ReportApi.submitFeedback(content, new CompletionCallback<Boolean>() {
			@Override
			public void onCompleted(ApiResult2<Boolean> result) {
				dismissWaitingDialog();
				// A failed request and a completed request returning false are both treated as
				// failure. In that case the screen stays open with the text intact, so the user
				// can send again.
				if (!result.isSuccess() || !result.getData()) {
					showToast(R.string.setting_feedback_commit_fail_tips);
					return;
				}
				showToast(R.string.setting_feedback_commit_success_tips);
				finish();
			}
		});
	}

	/**
	 * Reached only when the input holds non-blank text. Confirming finishes the screen and
	 * discards the text; cancelling just closes the dialog.
	 */
	public void showExitDialog() {
		AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
		builder.setTitle(R.string.common_prompt);
		builder.setMessage(R.string.setting_feedback_dialog_message);
		builder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setNegativeButton(R.string.common_cancel, null);
		builder.create().show();
	}

	// 点击屏幕隐藏软件盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only sees touches that no view consumed, so taps inside the input
		// don't reach here and don't hide the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null
					&& this.getCurrentFocus().getWindowToken() != null) {
				ActivityHelper.hideSoftInput(this);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sent through the header icon's branch of onClick, so a non-blank
		// draft asks for confirmation instead of closing at once.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				onClick(findViewById(R.id.common_header_left_icon_btn));
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Acts only on the key-down event of an IME_NULL or IME_ACTION_DONE action that carries a
	 * KeyEvent; a null event is ignored. The length check here is untrimmed, but onClick still
	 * skips whitespace-only text. Returning true consumes every editor action, including the
	 * skipped ones.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event != null) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (actionId == EditorInfo.IME_NULL
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					if (v.getId() == R.id.et_content
							&& contentInput.getText().toString().length() > 0) {
						onClick(findViewById(R.id.common_header_right_text_btn));
					}
				}
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AudioModeManager.getInstance().resetCases(this);
	}

	/**
	 * Runs on every edit. The counter shows the raw length, while the submit button follows the
	 * trimmed length, so typing three spaces shows "3/140" with submit still disabled.
	 */
	private class ContentWatcher extends SimpleTextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			getHeader().getRightTextButton().setEnabled(s.toString().trim().length() > 0);
			countView.setText(s.toString().length() + "/" + maxLength);
		}
	}
}
