/*
 * Base screen for entering a new password twice. Subclasses supply the extra views through
 * initSubViews and the saving step through savePassword. Each text change re-checks the header's
 * Complete button. The button, or the keyboard's Done action on the second field, runs
 * submitPassword, which validates both entries and only then hands the trimmed password on. The
 * keyboard opens on the first field, and Next moves focus to the second.
 */
package profile;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;

import common.ui.BaseActivity;

public abstract class EditPasswordUI extends BaseActivity implements TextView.OnEditorActionListener{
	private EditText setPwdEdit;
	private EditText verifyPwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_set_pwd);
	}
	
	@Override
	protected void onInitView() {
		// The subclass hook runs first, before the header button and both fields are set up here.
		initSubViews();
		getHeader().getRightTextButton().setEnabled(false);
		getHeader().getRightTextButton().setText(R.string.common_complete);
		setPwdEdit = (EditText)findViewById(R.id.et_set_pwd);
		verifyPwdEdit = (EditText)findViewById(R.id.et_verify_pwd);
		setPwdEdit.addTextChangedListener(new EditPasswordWatcher());
		verifyPwdEdit.addTextChangedListener(new EditPasswordWatcher());
		findViewById(R.id.set_pwd_root_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityHelper.hideSoftInput(EditPasswordUI.this);
			}
		});
		ActivityHelper.showSoftInput(this, setPwdEdit);
		setPwdEdit.setOnEditorActionListener(this);
		verifyPwdEdit.setOnEditorActionListener(this);
		updateSubmitButton();
	}
	
	@Override
	public void onHeaderRightButtonClick(View v) {
		submitPassword();
	}

	private void updateSubmitButton() {
		String setPwdStr = setPwdEdit.getText().toString().trim();
		String verifyPwdStr = verifyPwdEdit.getText().toString().trim();
		// Both trimmed values must be 6 to 20 characters long. For example, a 5-character first
		// entry keeps the button disabled whatever the second field holds.
		boolean enabled = !TextUtils.isEmpty(setPwdStr) && !TextUtils.isEmpty(verifyPwdStr)
				&& (setPwdStr.length() >= 6)
				&& (setPwdStr.length() <= 20)
				&& (verifyPwdStr.length() >= 6)
				&& (verifyPwdStr.length() <= 20);
		getHeader().getRightTextButton().setEnabled(enabled);
	}
	
	private void submitPassword() {
		String setPwdStr = setPwdEdit.getText().toString().trim();
		String verifyPwdStr = verifyPwdEdit.getText().toString().trim();
		// Only the 6-character minimum is checked here. The 20-character maximum is applied only
		// through the button state, so a Done action on the second field reaches this code
		// whatever the length.
		if (TextUtils.isEmpty(setPwdStr) || TextUtils.isEmpty(verifyPwdStr)
				|| setPwdStr.length() < 6
				|| verifyPwdStr.length() < 6) {
			showToast(R.string.reg_pwd_length_invalid);
		} else {
			if (!setPwdStr.equals(verifyPwdStr)) {
				showToast(R.string.reg_pwd_not_match);
			} else {
				savePassword(verifyPwdStr);
			}
		}
	}
	
	public abstract void savePassword(String pwd);
	protected abstract void initSubViews();
	
	@Override
	protected boolean handleMessage(Message msg) {
		return false;
	}
	
	private class EditPasswordWatcher extends SimpleTextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			updateSubmitButton();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A non-null event passes only on ACTION_DOWN, so a key's down and up events don't both
		// act. A null event goes straight to the switch.
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		boolean result = false;
		switch(v.getId()){
		case R.id.et_set_pwd:
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				verifyPwdEdit.requestFocus();
				result = true;
			}
			break;
		case R.id.et_verify_pwd:
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				submitPassword();
				result = true;
			}
			break;
		default:
			break;
		}
		return result;
	}
}
