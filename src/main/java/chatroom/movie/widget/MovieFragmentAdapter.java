/*
 * Supplies the two pages of a titled pager. Position 0 gets a movie fragment fed with the playlist
 * movies, position 1 one fed with server movies, and each has this adapter as the listener it
 * forwards play taps to. Only the position-0 fragment is kept, weakly, so notifyMovieChanged can
 * push item updates into it without holding it alive.
 */
package chatroom.movie.widget;

import android.support.v4.app.Fragment;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import chatroom.movie.model.MovieItem;
import chatroom.movie.util.MoviePlaylistManager;

import common.pager.TitledFragmentAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class MovieFragmentAdapter extends TitledFragmentAdapter implements MovieListAdapter.OnMovieActionListener {

    public MovieFragmentAdapter(List<String> titles) {
        super(titles);
    }

    /**
     * Points at the most recent page-0 fragment; it is replaced on every getFragment(0) call.
     */
    private WeakReference<RoomMovieFragment> fragmentRef;

    @Override
    public Fragment getFragment(int position) {
        RoomMovieFragment fragment = null;
        switch (position) {
            case 0:
                fragment = RoomMovieFragment.newInstance();
                fragment.setMovieType(0);
                fragment.setMovies(MoviePlaylistManager.getInstance().getPlaylistMovies());
                fragment.setListener(this);
                fragmentRef = new WeakReference<>(fragment);
                break;
            case 1:
                fragment = RoomMovieFragment.newInstance();
                fragment.setMovieType(1);
                fragment.setMovies(MoviePlaylistManager.getInstance().getServerMovies());
                fragment.setListener(this);
                break;
        }
        // Any position other than 0 or 1 yields null.
        return fragment;
    }

    public void notifyMovieChanged(MovieItem movieItem, int updateType) {
        // Does nothing if page 0 was never built or has been garbage collected.
        if (fragmentRef != null && fragmentRef.get() != null) {
            fragmentRef.get().updateMovie(movieItem, updateType);
        }
    }

    @Override
    public void onPlay(MovieItem movieItem) {
        // A play on either page posts the same fixed empty message; the item itself is not passed
        // on.
        MessageProxy.sendEmptyMessage(40120338);
    }

    @Override
    public void onDelete(MovieItem movieItem) {

    }

    @Override
    public void onStop(MovieItem movieItem) {

    }

    @Override
    public void onRetryUpload(MovieItem movieItem) {

    }
}
