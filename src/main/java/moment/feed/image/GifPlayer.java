/*
 * Plays the GIFs of one nine-grid widget one after another. play records the widget, prepareGif
 * takes its holder list, and showFrame loads the holder at index through GifImageLoader with a
 * fresh callback. onImageReady and onLoopFinished advance index and call showFrame again, and
 * nextHolder wraps to 0, so a grid with several GIFs cycles, while a lone GIF loops endlessly. The
 * widget, the holder list and the current holder are held weakly; playingGifs keeps the same
 * widget from starting twice; stop and reset clear this shared state.
 */
package moment.feed.image;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import moment.widget.MomentNineGridWraperGif;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * GIF播放器
 */

public class GifPlayer {

    private static GifPlayer instance = new GifPlayer();

    private WeakReference<MomentNineGridWraperGif> gifRef;
    private WeakReference<MomentImageHolder> holderRef;
    private WeakReference<ArrayList<MomentImageHolder>> holdersRef;

    private Map<MomentNineGridWraperGif, Boolean> playingGifs = new WeakHashMap<>();
    /**
     * The callback of the load now in progress; an older callback compares itself with this field
     * in onDrawableReady and stops its drawable instead of showing it.
     */
    private GifCallback callback;

    /**
     * Position of the playing GIF in the holder list; nextHolder wraps it to 0 once it reaches the
     * list size.
     */
    private int index;

    private GifPlayer(){}

    public static GifPlayer getInstance(){
        return instance;
    }

    public MomentNineGridWraperGif getGif(){
        return gifRef != null ? gifRef.get() : null;
    }

    public ArrayList<MomentImageHolder> getHolders(){ return holdersRef != null ? holdersRef.get() : null; }

    public MomentImageHolder getHolder(){
        return holderRef != null ? holderRef.get() : null;
    }

    /**
     * Switching to another widget, or to one whose holder list changed, stops the current playback
     * first; calling again with the widget already in playingGifs does nothing. A widget without
     * GIFs is stored in gifRef but not marked as playing.
     */
    public void play(MomentNineGridWraperGif gif){
        if (gif == null){
            return;
        }
        MomentNineGridWraperGif instanceGif = getGif();
        ArrayList<MomentImageHolder> holders = getHolders();
        if ((instanceGif != null && instanceGif != gif) || (holders != null && gif.getGifPlayViews() != holders)){
            playingGifs.clear();
            stop();
        }
        if (playingGifs.containsKey(gif)){
            return;
        }
        gifRef = new WeakReference<>(gif);
        index = 0;
        if (gif.hasGif()){
            playingGifs.put(gif, true);
            gif.setPlaying(true);
            prepareGif(gif);
        }
    }

    /**
     * If the widget has no GIFs, gifRef is cleared; if its holder list is null, nothing is shown.
     */
    private void prepareGif(MomentNineGridWraperGif gifWraper){
        if (gifWraper == null || !gifWraper.hasGif()){
            gifRef = null;
            return;
        }
        holdersRef = new WeakReference<ArrayList<MomentImageHolder>>(gifWraper.getGifPlayViews());
        if (gifWraper.getGifPlayViews() != null) {
            showFrame(nextHolder());
        }
    }

    /**
     * Returns the holder at index, or null when the widget, its GIFs or the list are gone.
     * Example: with 3 holders and index 3, index resets to 0 and the recursive call returns holder
     * 0; since the list is non-empty, it recurses only once.
     */
    private MomentImageHolder nextHolder(){
        if (gifRef == null){
            return null;
        }
        MomentNineGridWraperGif gifWraper = getGif();
        if (gifWraper == null){
            return null;
        }
        if (!gifWraper.hasGif()){
            return null;
        }
        ArrayList<MomentImageHolder> gifs = getHolders();
        if (gifs == null || gifs.size() <= 0){
            return null;
        }
        if (index >= gifs.size()){
            index = 0;
            return nextHolder();
        }
        return gifs.get(index);
    }

    /**
     * Does nothing unless the current widget is still in playingGifs and has GIFs, so a stop
     * between loads ends the chain.
     */
    private void showFrame(MomentImageHolder holder){
        if (holder == null){
            return;
        }
        MomentNineGridWraperGif gifWraper = getGif();
        if (gifWraper == null || !playingGifs.containsKey(gifWraper) || !gifWraper.hasGif()){
            return;
        }
        holderRef = new WeakReference<>(holder);
        holder.getProgressBar().setVisibility(View.VISIBLE);
        callback = new GifCallback() {
            @Override
            public void onImageReady(GifImageView imageView) {
                // Once cleared, a later onDrawableReady for this request is treated as stale.
                callback = null;
                MomentImageHolder img = getHolder();
                if (img != null){
                    img.getGifView().setVisibility(View.INVISIBLE);
                    img.getDraweeView().setVisibility(View.VISIBLE);
                    img.getImageView().setVisibility(View.VISIBLE);
                    // The current holder's views are reset in any case, but playback advances only
                    // when the finished view belongs to that holder.
                    if (img.getGifView() != imageView){
                        return;
                    }
                    index ++;
                    showFrame(nextHolder());
                }
            }

            @Override
            public void onDrawableReady(GifDrawable drawable) {
                // A callback that is no longer current stops its drawable instead of showing it.
                if (callback != this){
                    if (drawable != null){
                        drawable.stop();
                    }
                    return;
                }
                MomentImageHolder img = getHolder();
                if (img != null){
                    img.getGifView().setVisibility(View.VISIBLE);
                    img.getDraweeView().setVisibility(View.INVISIBLE);
                    img.getProgressBar().setVisibility(View.INVISIBLE);
                    img.getImageView().setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onLoopFinished() {
                MomentNineGridWraperGif gifWraper = getGif();
                // With at most one GIF, a null load stops everything; otherwise index moves past
                // this holder, so a GIF that cannot be loaded is skipped.
                boolean singleGif = (gifWraper != null && gifWraper.getGifCount() <= 1);
                if (singleGif){
                    stop();
                    return;
                }
                MomentImageHolder img = getHolder();
                if (img != null){
                    index ++;
                    img.getGifView().setVisibility(View.INVISIBLE);
                    img.getProgressBar().setVisibility(View.INVISIBLE);
                    img.getDraweeView().setVisibility(View.VISIBLE);
                    img.getImageView().setVisibility(View.VISIBLE);
                    showFrame(nextHolder());
                }
            }
        };
        // Example: a grid with one GIF gets 0, so it loops endlessly and never reports
        // onImageReady; a grid with four gets 1, which GifImageLoader raises to 3 for GIFs shorter
        // than 600 ms.
        int loopCount = 1;
        if (gifWraper.getGifCount() == 1){
            loopCount = 0;
        }
        MomentImageHolder gifHolder = getHolder();
        if (gifHolder != null) {
            GifImageLoader.getInstance().loadGif(gifHolder.getItem(), gifHolder.getGifView(), loopCount, callback);
        }
    }

    /**
     * Leaves holderRef set, so the last holder's views can be restored and its drawable stopped;
     * hiding the drawable makes its completion listener detach without reporting.
     */
    public void stop(){
        gifRef = null;
        holdersRef = null;
        playingGifs.clear();
        if (callback != null){
            callback = null;
        }
        MomentImageHolder holder = getHolder();
        if (holder != null && holder.getGifView() != null){
            holder.getGifView().setVisibility(View.INVISIBLE);
            holder.getImageView().setVisibility(View.VISIBLE);
            holder.getDraweeView().setVisibility(View.VISIBLE);
            holder.getProgressBar().setVisibility(View.INVISIBLE);
            GifDrawable drawable = (GifDrawable) holder.getGifView().getDrawable();
            if (drawable != null){
                drawable.stop();
                drawable.setVisible(false, false);
            }
        }
    }

    /**
     * Clears all state, including the holder ref and index, but unlike stop touches no view or
     * drawable.
     */
    public void reset(){
        playingGifs.clear();
        gifRef = null;
        holdersRef = null;
        holderRef = null;
        callback = null;
        index = 0;
    }
}
