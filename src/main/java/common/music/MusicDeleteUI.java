/*
 * Shows the music items passed in by the caller, lets the user tick any of them, and hands the
 * ticked items' URLs back as the activity result. start() packs the list and an optional
 * empty-list text into the intent. onPreInitView copies them into fields, and onInitView then
 * builds the adapter over those same list and set objects, so it needs onPreInitView to have run
 * first. Each row tap toggles a URL in selectedIds, redraws the rows and enables the header's
 * remove button only while something is ticked. Pressing that button returns RESULT_OK with the
 * URL set, while message 40121033 closes the screen without a result.
 */
package common.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import chatroom.music.MusicModifyListUI;

import cn.jiubanapp.android.R;

import common.util.UserCardManager;
import common.music.adapter.MusicSelectAdapter;
import common.music.model.MusicItem;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MusicDeleteUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the caller's items in row order, so onItemClick can index it directly with the adapter
     * position.
     */
    private List<MusicItem> musicList;

    private ListView listView;
    private ImageView emptyImage;
    private TextView emptyTextView;
    private String emptyText;

    private MusicSelectAdapter adapter;
    /**
     * URLs of the ticked items; the adapter gets this same set and reads it to draw each row's
     * tick.
     */
    private HashSet<String> selectedIds;
    private int[] messageIds = {40121033};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_music_delete);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Both ids close the screen without calling setResult, so the caller gets no URL set.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40121033:
                finish();
                break;
            case 40120033:
                finish();
                break;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPreInitView() {
        musicList = new ArrayList<>();
        selectedIds = new HashSet<>();

        // A missing extra leaves musicList empty and the list shows its empty view.
        ArrayList<MusicItem> tempList = getIntent().getParcelableArrayListExtra("extra_music_list");
        emptyText = getIntent().getStringExtra("extra_empty_text");
        if (tempList != null) {
            musicList.addAll(tempList);
        }
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);

        getHeader().getTitleView().setText(R.string.chat_room_music_manage);
        getHeader().getRightButton().setText(R.string.chat_room_music_remove);

        listView = (ListView) findViewById(R.id.music_delete_listview);
        emptyImage = (ImageView) findViewById(R.id.music_delete_empty_view);
        emptyTextView = (TextView) findViewById(R.id.music_delete_empty_text);
        listView.setOnItemClickListener(this);

        adapter = new MusicSelectAdapter(this, musicList, selectedIds);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.music_playlist_empty_view));
        // A null or empty text keeps the layout's default empty message.
        if (!TextUtils.isEmpty(emptyText)) {
            emptyTextView.setText(emptyText);
        }

        registerMessages(messageIds);
    }

    @Override
    protected void onInitData() {
        // Nothing is ticked yet, so the remove button starts disabled.
        refreshConfirmEnabled();
        updateEmptyImage();
    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        Intent data = new Intent();
        // The caller receives URLs rather than MusicItem objects; HashSet is Serializable, so it
        // travels as a serializable extra.
        data.putExtra("extra_music_id_set", selectedIds);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_playlist_add_music_view) {
            MusicModifyListUI.launchAddToMoment(this, musicList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The URL is the selection key, so two rows with the same URL tick and untick together;
        // tapping one row twice adds and then removes its URL, leaving the set as it was.
        String musicId = musicList.get(position).getUrl();
        if (selectedIds.contains(musicId)) {
            selectedIds.remove(musicId);
        } else {
            selectedIds.add(musicId);
        }
        adapter.notifyDataSetChanged();

        refreshConfirmEnabled();
    }

    /**
     * Keeps the remove button from returning an empty set.
     */
    private void refreshConfirmEnabled() {
        getHeader().getRightButton().setEnabled(!selectedIds.isEmpty());
    }

    public static void start(Activity activity, ArrayList<MusicItem> musicItems, String emptyText) {
        Intent intent = new Intent(activity, MusicDeleteUI.class);
        intent.putParcelableArrayListExtra("extra_music_list", musicItems);
        intent.putExtra("extra_empty_text", emptyText);
        // The caller's onActivityResult sees request code 11.
        activity.startActivityForResult(intent, 11);
    }

    private void updateEmptyImage() {
        // Gender 2 picks the girl icon; 1 and any other value fall back to the boy icon.
        switch (UserCardManager.getMasterCard().getGenderType()) {
            case 1:
                emptyImage.setImageResource(R.drawable.common_icon_no_data_boy);
                break;
            case 2:
                emptyImage.setImageResource(R.drawable.common_icon_no_data_girl);
                break;
            default:
                emptyImage.setImageResource(R.drawable.common_icon_no_data_boy);
                break;
        }
    }

}
