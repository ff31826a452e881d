/*
 * Shows a list of songs and an empty hint, leaving every decision to a RecordLocalMusicPresenter.
 * The presenter is created after the adapter and empty view exist, and it calls back showMusic and
 * showEmpty. Song taps, the add button and activity results are all forwarded to it.
 */
package moment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.jiubanapp.android.R;
import common.music.model.MusicItem;
import common.ui.BaseFragment;
import common.ui.BaseListAdapter;

/**
 * The songs on the phone, as the "local" tab of the background music page; more can be added by
 * browsing the storage.
 */
public class LocalMusicFragment extends BaseFragment {

    private RecordLocalMusicPresenter presenter;
    private MusicAdapter adapter;
    private TextView emptyView;

    public static LocalMusicFragment newInstance() {
        return new LocalMusicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_record_local_music, container, false);
        ListView listView = (ListView) root.findViewById(R.id.local_music_list);
        emptyView = (TextView) root.findViewById(R.id.local_music_empty);
        adapter = new MusicAdapter(getContext());
        listView.setAdapter(adapter);
        // These lambdas read presenter only when a click arrives, which is why it can be assigned
        // a few lines below.
        listView.setOnItemClickListener((parent, view, position, id) -> presenter.onMusicPicked(adapter.getItem(position)));
        root.findViewById(R.id.local_music_add).setOnClickListener(v -> presenter.startManualSelect());
        // Created after adapter and emptyView, which its callbacks to showMusic and showEmpty use.
        presenter = new RecordLocalMusicPresenter(this);
        presenter.start();
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the presenter with its request code, without
        // filtering.
        presenter.onResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean onHandleMessage(android.os.Message msg) {
        // This page consumes no handler messages.
        return false;
    }

    void showMusic(List<MusicItem> music) {
        // Copied, so later changes to the presenter's musicList do not alter the adapter's items.
        adapter.setItems(new ArrayList<>(music));
    }

    /**
     * Text 0 hides the hint.
     */
    void showEmpty(int textRes, int iconRes) {
        // RecordMusicBasePresenter.showEmptyView sends 0 here whenever its list holds songs.
        if (textRes == 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(textRes);
            // The icon is placed above the text. An iconRes of 0 shows no icon.
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
    }

    /**
     * Each row shows a song's title and artist.
     */
    private static class MusicAdapter extends BaseListAdapter<MusicItem> {

        MusicAdapter(Context context) {
            super(context, new ArrayList<>());
        }

        @Override
        public View getView(MusicItem item, int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is given. The two text views are looked up again
            // on every bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_record_local_music, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.local_music_title)).setText(item.getTitle());
            ((TextView) convertView.findViewById(R.id.local_music_artist)).setText(item.getArtist());
            return convertView;
        }
    }
}
