/*
 * Lists downloadable emoji packs: onInitView builds the list with an empty-state view and fills
 * the adapter when fetchEmojiList succeeds, while handleMessage redraws the list when either
 * registered message id arrives.
 */
package message;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import api.request.ApiResult2;
import api.request.CompletionCallback;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.EmptyViewHelper;
import common.prefs.UserSettings;

import java.util.List;

import message.emoji.EmoticonInfo;
import message.emoji.EmojiManager;
import message.adapter.EmojiDownLoadAdapter;

/**
 * 消息表情下载页
 */
public class EmojiDownloadUI extends BaseActivity {

	private ListView listView;
	private EmojiDownLoadAdapter adapter;

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
			// Both ids only redraw the adapter's current items; neither one reloads the list from
			// the server.
			case 40210001:
			case 40210004:
				adapter.notifyDataSetChanged();
				break;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_emoji_download);
	}

	@Override
	protected void onPreInitView() {
		// These two ids must match the cases in handleMessage, which are the only ones it acts on.
		registerMessages(40210001,
				40210004);
	}

	@Override
	protected void onInitView() {
		initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
		getHeader().getTitleView().setText(R.string.message_emoji_download);
		listView = (ListView) findViewById(R.id.list_kind);
		EmptyViewHelper.setEmptyView(listView, EmptyViewHelper.createEmptyView(this,
				R.string.message_emoji_empty, UserSettings.isMasterGender()));
		adapter = new EmojiDownLoadAdapter(this);
		listView.setAdapter(adapter);
		EmojiManager.fetchEmojiList(new CompletionCallback<List<EmoticonInfo>>() {
			@Override
			public void onCompleted(ApiResult2<List<EmoticonInfo>> data) {
				// On failure the adapter is left as it was and no error is shown to the user.
				if (data.isSuccess()) {
					adapter.setItems(data.getData());
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
