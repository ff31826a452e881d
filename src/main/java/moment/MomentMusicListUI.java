/*
 * Activity where the user picks the background music for a recording, from preset tracks followed
 * by the user's own tracks, both read from MomentMusicManager. refreshMusicList rebuilds the
 * adapter rows and a map from letter to position, which the side letter bar uses to jump through
 * the list. Message 40200011 repeats that rebuild. Picking a track whose file exists stores it in
 * RecordManager and closes the screen; the header button and the add view open screens that remove
 * or add tracks, whose results return through onActivityResult.
 */
package moment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import chatroom.music.MusicModifyListUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.text.LetterListViewListener;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.QuickLocateListView;

import common.music.MusicDeleteUI;
import common.music.model.MusicItem;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import moment.adapter.MomentMusicListAdapter;
import moment.data.MomentMusicManager;
import moment.data.RecordManager;

/**
 * @业务点 动态音乐列表，用于录音界面
 */
public class MomentMusicListUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private QuickLocateListView quickLocateView;
    private MomentMusicListAdapter adapter;
    private TextView addMusicView;
    private TextView floatLetter;

    /**
     * Maps an index key to the adapter position of the first entry under it; rebuilt by
     * buildLetterIndex and shared with the adapter and LetterTouchListener.
     */
    private Map<String, Integer> letterIndex = new HashMap<>();

    private int[] messageIds = {
            40200011,
            40121033,
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40200011:
                // The rows filled here are cleared and refilled by refreshMusicList, which also
                // rebuilds the letter index but does not call notifyDataSetChanged itself.
                adapter.getItems().clear();
                adapter.getItems().addAll(MomentMusicManager.getPresetMusic());
                adapter.getItems().addAll(MomentMusicManager.getUserMusic());
                adapter.notifyDataSetChanged();
                refreshMusicList();
                break;
            case 40121033:
                // The message carries a list of MusicItem, which is added to the manager's user
                // music; the rows shown are not rebuilt here.
                List<MusicItem> items = (List<MusicItem>) msg.obj;
                MomentMusicManager.addMusics(items);
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_moment_music_list);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(R.string.moment_record_music);
        getHeader().getRightTextView().setText(R.string.chat_room_manager_1);

        addMusicView = (TextView) findViewById(R.id.music_playlist_add_music_view);
        listView = (ListView) findViewById(R.id.moment_music_listview);
        quickLocateView = (QuickLocateListView) findViewById(R.id.fast_scroller);
        floatLetter = (TextView) findViewById(R.id.float_letter);
        quickLocateView.setOnTouchingLetterChangedListener(new LetterTouchListener());

        adapter = new MomentMusicListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        addMusicView.setOnClickListener(this);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitData() {
        // Asks the manager to load the user's music, then rebuilds the list from whatever the
        // manager holds at that point.
        MomentMusicManager.loadUserMusic();
        refreshMusicList();
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // Only user music is offered for deletion; the cast requires getUserMusic to return an
        // ArrayList.
        MusicDeleteUI.start(this, (ArrayList<MusicItem>) MomentMusicManager.getUserMusic(), getString(R.string.moment_record_music_mgr_empty));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        // Request 11 returns a set of strings matched against music URLs. Those tracks are
        // dropped, the current recording music is cleared if it is among them, and message
        // 40200012 is sent.
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            HashSet<String> urls = (HashSet<String>) data.getSerializableExtra("extra_music_id_set");
            MomentMusicManager.removeMusics(urls);

            MusicItem latestMusic = RecordManager.getCurrentMusic();
            if (latestMusic != null && urls.contains(latestMusic.getUrl())) {
                RecordManager.setCurrentMusic(null);
            }

            MessageProxy.sendEmptyMessage(40200012);
        }
        // Request 104 with result 205 returns newly chosen music items, which are appended to the
        // user music.
        if (requestCode == 104 && resultCode == 205) {
            ArrayList<MusicItem> newItems = data.getParcelableArrayListExtra("extra_music_list");
            MomentMusicManager.addMusics(newItems);
        }
    }

    /**
     * The letter index is built from the same two lists before they are added, preset first, so
     * its positions match the adapter rows. The letter bar is hidden when there is no user music,
     * because then ★ is the only key.
     */
    private void refreshMusicList() {
        List<MusicItem> userList = MomentMusicManager.getUserMusic();
        List<MusicItem> presetList = MomentMusicManager.getPresetMusic();

        adapter.getItems().clear();

        if (userList.size() > 0) {
            quickLocateView.setVisibility(View.VISIBLE);
        } else {
            quickLocateView.setVisibility(View.GONE);
        }
        buildLetterIndex(presetList, userList);

        adapter.getItems().addAll(presetList);
        adapter.getItems().addAll(userList);
        adapter.setIndexMap(letterIndex);
    }

    // user music follows the preset music in the list, so its letters are offset by the preset count
    private void buildLetterIndex(List<MusicItem> presetList, List<MusicItem> userList) {
        letterIndex.clear();
        // ★ always points at row 0, the top of the preset block.
        letterIndex.put("★", 0);

        if (userList.size() == 0) {
            return;
        }

        MusicItem item;
        for (int i = 0; i < userList.size(); i++) {
            item = userList.get(i);
            String index;
            if (TextUtils.isEmpty(item.getSortName())) {
                index = "#";
            } else {
                char ch = item.getSortName().charAt(0);
                if (Character.isLetter(ch)) {
                    index = String.valueOf(ch);
                } else {
                    index = "#";
                }
            }
            if (!letterIndex.containsKey(index)) {
                // Only the first user item for each key is stored, offset by the preset count.
                // Keys keep the character's case, and an empty sort name or a non-letter first
                // character goes under #. Example: with 3 presets and sort names "Apple",
                // "Avocado", "9 lives" the map is ★→0, A→3, #→5.
                letterIndex.put(index, presetList.size() + i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_playlist_add_music_view:
                MusicModifyListUI.launchAddToMoment(this, (ArrayList<MusicItem>) MomentMusicManager.getUserMusic());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MusicItem musicItem = (MusicItem) adapter.getItem(position);
        // A missing file is removed from the manager and the screen stays open; otherwise the
        // track becomes the current recording music and the screen closes.
        if (!StorageUtil.isExists(musicItem.getUrl())) {
            showToast(R.string.moment_record_not_exists);
            MomentMusicManager.removeMusic(musicItem.getUrl());
        } else {
            RecordManager.setCurrentMusic((MusicItem) adapter.getItem(position));
            finish();
        }
    }

    /**
     * Drives the letter bar: touching a key jumps the list and shows a floating letter, and
     * lifting the finger hides that letter 500 ms later.
     */
    private class LetterTouchListener extends LetterListViewListener {
        private Timer timer;

        @Override
        public void onTouchingLetterChanged(String s) {
            if (adapter == null) {
                return;
            }
            int position = getPositionForLetter(s);
            if (position != -1) {
                listView.setSelection(position);
            }
            floatLetter.setText(s);
            floatLetter.setVisibility(View.VISIBLE);
            // Cancels the hide still pending from the last touch, so the floating letter stays
            // visible while the finger moves.
            if (timer != null) {
                timer.cancel();
            }
        }

        @Override
        public void onTouchingLetterOver() {
            timer = new Timer();
            // TimerTask runs on the timer's own thread, so the visibility change is posted to the
            // UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            floatLetter.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }, 500);
        }

        /**
         * Returns -1 for a key with no entry, in which case onTouchingLetterChanged leaves the
         * scroll position as it is.
         */
        public int getPositionForLetter(String letter) {
            Integer index = letterIndex.get(letter);
            return index != null ? index : -1;
        }
    }

}
