/*
 * Lets the user type a short name for a relation with one friend and submit it. start passes the
 * friend, the relation type and any existing name as intent extras. onPreInitView reads them,
 * onInitView wires the length limit and counter, and onInitData shows the friend and opens the
 * keyboard. The header's right button runs submitRelation, which stores the remark on the friend,
 * sends the update through a transaction, posts message 40060027 and closes the screen. When the
 * transaction completes with a related friend, a notice text is sent to that friend.
 */
package common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;

import common.image.AvatarOrnamentHelper;
import common.util.UserCardManager;

import api.cpp.request.Friends;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

import message.data.Message2;
import message.data.TextData;
import message.manager.MessageManager;

public class RelationFriendEditUI extends BaseActivity implements View.OnClickListener {

	private RecyclingImageView avatarView;
	private TextView nameView;
	private EditText editText;
	private TextView inputNumView;
    private TextWatcherBinder inputLimiter;

	private Friend friend;
	private ImageOptions imageOptions;

	private int relationType;
	private String relationName;

	public static void start(Activity activity, int relationType, Friend friend) {
		// This shorter form passes an empty relation name, so the input starts blank.
		start(activity, relationType, friend, "");
	}

	public static void start(Activity activity, int relationType, Friend friend, String relationName) {
		Intent intent = new Intent(activity, RelationFriendEditUI.class);
		intent.putExtra("friend", friend);
		intent.putExtra("relation_type", relationType);
		intent.putExtra("extra_relation_name", relationName);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_relation_friend_edit);
	}

	@Override
	protected void onPreInitView() {
		// Read before the views exist because refreshFriendView and submitRelation both use friend
		// and relationType; a missing friend extra leaves friend null.
		friend = (Friend) getIntent().getSerializableExtra("friend");
		relationType = getIntent().getIntExtra("relation_type", 0);
		relationName = getIntent().getStringExtra("extra_relation_name");
		ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
		optionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
		optionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
		optionsBuilder.isRounded(true);
		optionsBuilder.RoundedType(ImageOptions.RoundedType.Full);
		imageOptions = optionsBuilder.build();
	}

	@Override
	protected boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	protected void onInitView() {
		initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
		getHeader().getTitleView().setText(getString(R.string.common_edit));
		getHeader().getRightTextView().setText(R.string.moment_record_done);

		avatarView = (RecyclingImageView) findViewById(R.id.relation_friend_avatar);
		nameView = (TextView) findViewById(R.id.relation_friend_name);
		editText = (EditText) findViewById(R.id.relation_editText);
		editText.setFilters(new InputFilter[]{new MaxLengthFilter(5)});
		inputNumView = (TextView) findViewById(R.id.input_text_num);

        inputLimiter = new TextWatcherBinder();
        inputLimiter.bindInputWithCallback(editText, 5, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The counter shows the value of MaxLengthFilter.getByteLength as n/5, and it
                // switches to the theme color once that value reaches 5.
                int length = MaxLengthFilter.getByteLength(editable.toString());
                String text = "" + length + "/5";
                inputNumView.setText(text);
                int textColor = length >= 5 ? R.color.v5_theme_color : cn.velmeria.lmkit.R.color.v5_font_level_2_color;
                inputNumView.setTextColor(getContext().getResources().getColor(textColor));
            }
        });
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onClick(getHeader().getRightTextView());
				}
				return true;
			}
		});

		if (!TextUtils.isEmpty(relationName)) {
			editText.setText(relationName);
		}
	}

	@Override
	protected void onInitData() {
		refreshFriendView();

		ActivityHelper.showSoftInput(this, editText);
	}
	
    private void submitRelation() {
    	// A blank or whitespace-only entry falls back to the default relation name string instead
    	// of clearing the remark.
    	final String relationName = editText.getText().toString().trim();
    	if (!TextUtils.isEmpty(relationName)) {
    		friend.setRelationRemark(relationName);
    	}else {
    		friend.setRelationRemark(getString(R.string.profile_relation_friend_name));
    	}
        // The transaction is keyed by the friend's user id with a 5 second timeout. updateFriend
        // is sent only when isRepeated returns false for this key.
        if (!TransactionManager.newTransaction("onUpdFriend" + "_" + friend.getUserId(), null, 5 * 1000L, new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object obj, boolean isMultiple) {
            }

            @Override
            public void onTransactionCompleted(Object obj, Object result) {
                // Only a Friend result with a relation type above 0 sends the notice. Its text
                // uses the returned remark when present and a default text otherwise, and it goes
                // out as media type 0 to that friend.
                if (result != null) {
                    if (result instanceof Friend) {
                        Friend resultFriend = (Friend) result;
                        if (resultFriend.getRelationType() > 0) {
                        	if (!TextUtils.isEmpty(resultFriend.getRelationRemark())) {
                        		Message2 sendMessage = new Message2();
                        		sendMessage.setMediaType(0);
                        		TextData textData = new TextData(AppUtils.getContext().getString(R.string.profile_relation_apply_over_message, resultFriend.getRelationRemark()));
                        		sendMessage.addData(textData);
                        		MessageManager.sendMessage(resultFriend.getUserId(), sendMessage);
							}else {
								Message2 sendMessage = new Message2();
								sendMessage.setMediaType(0);
								TextData textData = new TextData(getString(R.string.profile_relation_apply_over_message_default));
								sendMessage.addData(textData);
								MessageManager.sendMessage(resultFriend.getUserId(), sendMessage);
							}
                        	
						}
                    }
                }
            }

            @Override
            public void onTransactionTimeout(Object obj) {
            }
        }).isRepeated()) {
        	Friends.updateFriend(friend.getUserId(), friend);
        }
        // The message is posted and the screen finished at once, without waiting for the
        // transaction, so the result listener may run after this activity closes.
        // RelationFriendSelect finishes itself when it receives this message.
        MessageProxy.sendMessage(40060027, 0);
        finish();
    }

	private void refreshFriendView() {
		if (friend == null) return;
		// The relation type from the intent is stored on the friend here, before submitRelation
		// sends the friend, so the update carries it.
		friend.setRelationType(relationType);//保存关系			
		int friendUserId = friend.getUserId();
		// The card is requested without a callback, so the name shows whatever card requestCard
		// returns at this moment.
		UserCard friendUserCard = UserCardManager.requestCard(friendUserId, null);
		AvatarOrnamentHelper.loadAvatar(friendUserId, avatarView, imageOptions);
		UserViewHelper.setDisplayNameEllipsize(nameView, friendUserId, friendUserCard, this, 200.0F);
	}

	@Override
	public void onHeaderRightButtonClick(View v) {
		submitRelation();
	}

	@Override
	public void finish() {
		// The keyboard is hidden and the activity finished only while ActivityHelper reports it
		// running; a call made once it no longer reports running does nothing.
		if (ActivityHelper.isActivityRunning(this)) {
			ActivityHelper.hideSoftInput(this, editText);
			super.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Detaches the watcher bound in onInitView; inputLimiter is still null if onInitView never
        // ran.
        if (inputLimiter != null)
            inputLimiter.unbind(editText);
	}

	@Override
	public void onClick(View view) {

	}

}
