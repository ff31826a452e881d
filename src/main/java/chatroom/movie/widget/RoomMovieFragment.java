/*
 * Shows one movie list page in a three-column grid. Type 0 is the local playlist, whose bottom
 * button opens the picker and uploads the chosen files; type 1 is the server list, whose button
 * reloads it. setMovieType and setMovies must be called before the view is created, because
 * initView reads both and hands the list to MovieListAdapter by reference. Item taps are acted on
 * here through MoviePlaylistManager, and play taps are also forwarded to the outer listener.
 * Updates arrive as a bus message or a direct updateMovie call, and each one patches a single cell
 * or redraws the whole list.
 */
package chatroom.movie.widget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ViewHelper;

import chatroom.movie.model.MovieItem;
import chatroom.movie.util.MovieDialogUtils;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.movie.widget.MovieListAdapter.MovieViewHolder;
import chatroom.music.playback.MusicPlayer;

import common.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class RoomMovieFragment extends BaseFragment implements View.OnClickListener, MovieListAdapter.OnMovieActionListener {
    /**
     * Must match the request code used by MoviePickerLauncher.startPicker.
     */
    private static final int REQUEST_LOCAL_MOVIE = 20188;

    private View rootView;
    private int movieType;
    MovieListAdapter.OnMovieActionListener listener;
    /**
     * Replaced by setMovies. The adapter keeps whatever list is set when the view is first built,
     * so a later setMovies call does not reach it.
     */
    private List<MovieItem> movies = new ArrayList<>(100);
    private MovieListAdapter adapter;
    /**
     * Registered on first view creation and unregistered in onDestroy.
     */
    private int[] messageIds = {
            40120326
    };

    public static RoomMovieFragment newInstance() {
        return new RoomMovieFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so message registration and view setup run once per fragment
        // instance, even if onCreateView is called again.
        if (rootView == null) {
            registerMessages(messageIds);
            rootView = inflater.inflate(R.layout.fragment_room_movie, container, false);
            initView(rootView);
        }
        return rootView;
    }

    @Override
    protected boolean onHandleMessage(Message message) {
        if (message.what == 40120326) {
            // A null obj triggers a full list refresh; arg1 carries the update type.
            updateMovie((MovieItem) message.obj, message.arg1);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMessages(messageIds);
    }

    private RecyclerView recyclerView;
    private TextView emptyTips;
    GridLayoutManager layoutManager;

    private void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MovieListAdapter(getContext(), getMovies(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        emptyTips = rootView.findViewById(R.id.movie_list_empty_tips);
        // The server page relabels its button and queues a server load to run after the view is
        // attached.
        if (movieType == 1) {
            ((TextView) rootView.findViewById(R.id.layout_bottom_button)).setText(R.string.refresh_recommend_movies);
            rootView.post(RoomMovieFragment::requestRefresh);
        }
        rootView.findViewById(R.id.layout_bottom_button).setOnClickListener(this);
        refreshOnUiThread();
    }

    private static void requestRefresh() {
        // 获取推荐视频列表
        MoviePlaylistManager.getInstance().loadServerMovies(false);
    }

    public void setListener(MovieListAdapter.OnMovieActionListener listener) {
        this.listener = listener;
    }

    /**
     * Items are found with indexOf, so equals decides the match, and items not in the list are
     * ignored. Update type 1 only refreshes progress and is skipped for off-screen cells. Other
     * types patch the visible cell, or fall back to notifyItemChanged so the cell rebinds when it
     * scrolls into view.
     */
    public void updateMovie(MovieItem movieItem, int updateType) {
        if (movieItem == null) {
            refreshOnUiThread();
        } else {
            int position = movies.indexOf(movieItem);
            if (position >= 0) {
                if (updateType == 1) {
                    MovieViewHolder holder = findViewHolderAt(position);
                    adapter.updateProgressState(holder, movieItem);
                } else {
                    MovieViewHolder holder = findViewHolderAt(position);
                    if (holder != null) {
                        adapter.updateItemState(holder, movieItem);
                    } else {
                        adapter.notifyItemChanged(position);
                    }
                }
            }
        }
    }

    private MovieViewHolder findViewHolderAt(int position) {
        // Returns null for any position the layout manager has not laid out.
        View view = recyclerView.getLayoutManager().findViewByPosition(position);
        if (view != null) {
            return (MovieViewHolder) recyclerView.getChildViewHolder(view);
        } else {
            return null;
        }
    }

    private void refreshOnUiThread() {
        // Callable from background work such as deleteMovie and uploadMovies, because the UI
        // changes are posted to the UI thread.
        Dispatcher.runOnUiThread(this::refreshList);
    }

    private void refreshList() {
        // With an empty list, the grid is hidden and the empty tip shown. Otherwise the whole list
        // is redrawn and scrolled to this page's current movie, if the manager reports one.
        if (adapter.getItemCount() <= 0) {
            recyclerView.setVisibility(View.GONE);
            emptyTips.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyTips.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            int playingIndex = MoviePlaylistManager.getInstance().indexOfCurrent(movieType);
            if (playingIndex >= 0) {
                scrollToPosition(playingIndex);
            }
        }
    }

    private void scrollToPosition(int index) {
        if (layoutManager != null && index >= 0) {
            // Places the item 55dp below the top edge instead of flush against it.
            layoutManager.scrollToPositionWithOffset(index, ViewHelper.dp2px(getContext(), 55.0F));
        }
    }

    @Override
    public void onDelete(MovieItem movieItem) {
        // Deletion runs on a common thread; the UI refresh is posted back afterwards.
        Dispatcher.runOnCommonThread(() -> deleteMovie(movieItem));
    }

    private void deleteMovie(MovieItem movieItem) {
        // Playback stops before the item is removed, then the list is redrawn.
        onStop(movieItem);
        MoviePlaylistManager.getInstance().removeMovie(movieItem);
        refreshOnUiThread();
    }

    @Override
    public void onPlay(MovieItem movieItem) {
        AppLogger.i("room_movie", "playMovie: " + movieItem.getKey() + ", fileName: " + movieItem.getTitle());
        // If canUpload is true, any loaded music is resumed and the movie plays at once. Otherwise
        // a network prompt is shown and playback waits for its callback. The outer listener is
        // notified in both branches, in the prompt case before the user answers.
        if (MoviePlaylistManager.getInstance().canUpload()) {
            if (MusicPlayer.isLoaded()) {
                MusicPlayer.resumeMusic();
            }
            MoviePlaylistManager.getInstance().playMovie(movieItem);
            if (listener != null) {
                listener.onPlay(movieItem);
            }
        } else {
            MovieDialogUtils.show4gPrompt(R.string.chat_room_play_movie_network_prompt,
                    (view, confirmed) -> onNetworkPromptResult(movieItem, view, confirmed));
            if (listener != null) {
                listener.onPlay(movieItem);
            }
        }
    }

    /**
     * Runs when the prompt reports back and repeats the direct path: resume loaded music, then
     * play.
     */
    private static void onNetworkPromptResult(MovieItem movieItem, View view, boolean confirmed) {
        if (MusicPlayer.isLoaded()) {
            MusicPlayer.resumeMusic();
        }
        MoviePlaylistManager.getInstance().playMovie(movieItem);
    }

    @Override
    public void onStop(MovieItem movieItem) {
        AppLogger.i("room_movie", "stopMovie: " + movieItem.getSubtitle());
        MoviePlaylistManager.getInstance().stopPlayback(movieItem);
    }

    @Override
    public void onRetryUpload(MovieItem movieItem) {
        // Only failed items retry: type 2 returns to 1 and type 5 to 3. The item is then re-added
        // to the manager and its cell redrawn through updateMovie with type 0.
        if (movieItem.getType() == 2 || movieItem.getType() == 5) {
            movieItem.setType(movieItem.getType() == 2 ? 1 : 3);
            MoviePlaylistManager.getInstance().addMovie(movieItem);
            updateMovie(movieItem, 0);
        }
    }

    public List<MovieItem> getMovies() {
        return movies;
    }

    public void setMovies(List<MovieItem> movies) {
        this.movies = movies;
    }

    public void setMovieType(int movieType) {
        this.movieType = movieType;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The playlist page opens the picker; any other type forces a server reload.
            case R.id.layout_bottom_button:
                if (movieType == 0) {
                    openMoviePicker();
                } else {
                    MoviePlaylistManager.getInstance().loadServerMovies(true);
                }
                break;
        }
    }

    private void openMoviePicker() {
        // Allows up to 9 picks, shows the selection count and includes videos.
        MoviePickerLauncher.newRequest()
                .setMaxSelectionCount(9)
                .setShowSelectionCount(true)
                .setSupportVideo(true)
                .startPicker(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on this fragment's request code, an OK result and non-null data.
        if (requestCode == REQUEST_LOCAL_MOVIE && resultCode == FragmentActivity.RESULT_OK && data != null) {
            List<String> paths = data.getExtras().getStringArrayList("MoviePickerUI_Path_List");
            List<Integer> durations = data.getExtras().getIntegerArrayList("MoviePickerUI_Duration_List");
            // Durations may be null and are passed on unchanged. The files are added on a common
            // thread so the UI thread is not blocked.
            if (paths != null && !paths.isEmpty())
                Dispatcher.runOnCommonThread(() -> uploadMovies(paths, durations));
        }
        // Always forwarded to the base class, whether or not the result was handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadMovies(List paths, List durations) {
        // Adds the picked files to the playlist, then posts a redraw to the UI thread.
        MoviePlaylistManager.getInstance().addLocalFiles(paths, durations);
        refreshOnUiThread();
    }
}
