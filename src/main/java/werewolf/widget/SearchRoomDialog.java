/*
 * Shows a dialog where the user types a room id and hands that id, parsed as an int, to an
 * OnRoomSearchListener. Two text watchers run on every edit and together decide how the OK button
 * looks and whether it reacts. The first enables it when the trimmed text is not empty, and the
 * second turns it red and clickable only at exactly four characters. The IME GO action and an OK
 * click both parse the id, notify the listener and dismiss, while Cancel only dismisses.
 */
package werewolf.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.text.SimpleTextWatcher;

import common.widget.YWBaseDialog;

public class SearchRoomDialog extends YWBaseDialog {
	/**
	 * Receives the parsed room id. While it is null, GO and OK do nothing and the dialog stays
	 * open.
	 */
	private OnRoomSearchListener listener;

	private TextView okButton;
	private TextView cancelButton;

	private EditText idInput;

	public SearchRoomDialog(Context context){
		super(context, R.style.WerewolfDialogStyle);
		setContentView(R.layout.dialog_werewolf_search_room);

		okButton = findViewById(R.id.text_search_room_ok);
		cancelButton = findViewById(R.id.text_search_room_cancle);

		idInput = findViewById(R.id.edt_search_id);
		// Enables OK only while the trimmed text is non-empty, so an input of "  " leaves it
		// disabled.
		idInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				okButton.setEnabled(idInput.getText().toString().trim().length() > 0);
			}
		});
		idInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Only the GO action acts, and only while OK is enabled. Returning false leaves
				// the action unconsumed.
				if(actionId==EditorInfo.IME_ACTION_GO&&okButton.isEnabled()) {
					if (listener != null) {
						listener.onSearch(Integer.parseInt(idInput.getText().toString().trim()));
						dismiss();
					}
				}
				return false;
			}
		});
		idInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts the untrimmed length, so "1234" turns OK red and clickable, while "123"
				// or "12345" turn it grey and unclickable.
				if(s.toString().length()==4){
					okButton.setTextColor(0xFFF23A4B);
					okButton.setClickable(true);
				}else{
					okButton.setTextColor(0xFF898989);
					okButton.setClickable(false);
				}
			}
		});

		// Same path as the GO action: the trimmed text is read as a decimal int, passed on, and
		// the dialog is closed.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null){
					listener.onSearch(Integer.parseInt(idInput.getText().toString().trim()));
					dismiss();
				}
			}
		});

		// Lets the back key and a touch outside the dialog dismiss it without notifying the
		// listener.
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		// Starts disabled, because no text watcher has fired yet with the field still empty.
		okButton.setEnabled(false);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void setOnSearchListener(OnRoomSearchListener listener){
		this.listener = listener;
	}

	public interface OnRoomSearchListener {
		void onSearch(int roomId);
	}
}
