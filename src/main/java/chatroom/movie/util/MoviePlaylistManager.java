/*
 * Manages the movie feature of a chat room as one shared object. It keeps a user playlist built
 * from local files, a page of recommended server movies, and a cache of known local movies read
 * from the database. Play and stop requests go to the room server through
 * ChatRoomRequest.playShortVideo. MoviePlayer reports back through onStateChanged, onCompletion
 * and onError, which start or stop a Timer-driven progress update, move on to the next playable
 * item, or clear playing states. Each item's type code doubles as its play state: 0 ready, 6 after
 * the server confirms a start, 7 once the player reports state 2, 8 after an error. Changes are
 * broadcast as MessageProxy messages, and uploads go to a MovieUploader created on first use.
 */
package chatroom.movie.util;

import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.ProgressBar;

import api.cpp.request.ChatRoomRequest;

import api.request.RoomWebApi;

import booter.config.NetworkTypeUtils;

import chatroom.common.util.TimeFormatter;
import chatroom.core.manager.ChatRoomManager;
import chatroom.movie.model.MovieItem;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.MD5Util;

import common.util.StoragePaths;

import database.FunctionDb;
import database.group.MovieTable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MoviePlaylistManager implements MovieResultListener, MoviePlayer.PlayerCallback {
    /**
     * User playlist. addLocalFiles caps it at 99 entries, and findNextPlayable searches it when
     * the current movie's storage is not 1.
     */
    private final List<MovieItem> playlistMovies = new ArrayList<>(100);

    /**
     * Recommended movies from the server. Each successful load replaces the whole list, and it is
     * used when the current movie's storage is 1.
     */
    private final List<MovieItem> serverMovies = new ArrayList<>(100);

    /**
     * Movies read from the database with module 1. Matched by MD5 key so a file added again reuses
     * its earlier item.
     */
    private final List<MovieItem> localMovies = new ArrayList<>(100);

    /**
     * Movie last sent to the server for playback. stopPlayback and resetPlayback clear it.
     */
    private MovieItem currentMovie;

    private MoviePlayer player;

    /**
     * Held weakly so the long-lived singleton does not keep the view alive.
     */
    private WeakReference<ProgressBar> progressBarRef;

    /**
     * Timer and task are rebuilt on every startProgressUpdate, because a cancelled Timer or
     * TimerTask cannot be scheduled again.
     */
    private Timer progressTimer;

    private TimerTask progressTask;

    /**
     * Page cursor for the recommended list. Each successful response replaces it with the
     * response's extra value.
     */
    private int pageIndex;

    /**
     * Read and written only through isPendingStart and setPendingStart; resetPlayback(true) clears
     * it.
     */
    private boolean instance = false;

    private boolean loopEnabled = false;

    /**
     * 是否是短视频模式
     */
    private boolean shortVideoMode = false;

    /**
     * Counts 40 ms progress ticks so the current movie's progress is broadcast only every 25th
     * tick, about once per second.
     */
    private int tickCounter = 0;

    /**
     * Only consulted when the network type is 2.
     */
    private boolean uploadEnabled = false;

    /**
     * Blocks overlapping loadServerMovies requests. It is set before the request and cleared in
     * the callback whether or not the request succeeded.
     */
    private boolean loadingMore;

    private MovieUploader uploader;

    public static void logMessage(String s) {
        if (!TextUtils.isEmpty(s)) {
            AppLogger.i("room_movie", s);
        }
    }

    private MoviePlaylistManager() {
    }


    /**
     * Storage code of the current movie, or 0 when nothing is current.
     */
    public int getCurrentType() {
        if (currentMovie != null) {
            return currentMovie.getStorage();
        } else {
            return 0;
        }
    }

    /**
     * Looks in serverMovies when storage is 1 and in the playlist otherwise. Returns -1 when there
     * is no current video or its storage differs from the one asked for.
     */
    public int indexOfCurrent(int storage) {
        if (currentMovie == null || !currentMovie.isVideo()) {
            return -1;
        }

        if (storage != currentMovie.getStorage()) {
            return -1;
        }

        if (storage == 1) {
            return serverMovies.indexOf(currentMovie);
        } else {
            return playlistMovies.indexOf(currentMovie);
        }
    }

    /**
     * The enum holder creates the single instance once, when the class is first initialised.
     */
    public static MoviePlaylistManager getInstance() {
        return InstanceHolder.INSTANCE.getInstance();
    }

    /**
     * Returns the live list itself, so callers' changes affect the manager.
     */
    public List<MovieItem> getPlaylistMovies() {
        return playlistMovies;
    }

    public List<MovieItem> getServerMovies() {
        return serverMovies;
    }


    /**
     * Must run off the UI thread because it hashes every file with MD5. Paths and resolutions are
     * paired by index, stopping at the shorter list. An existing file reuses the cached item with
     * the same key, or gets a new one that stores the file length in lastPlayed and the resolution
     * in playCount. The uploader is started once at the end, even when nothing was added.
     */
    public void addLocalFiles(List<String> movieList, List<Integer> resolutionList) {
        if (Dispatcher.isOnUiThread()) {
            throw new IllegalThreadStateException("don't call addToMovies on main thread");
        }
        if (uploader == null) {
            uploader = new MovieUploader(MasterManager.getMasterId());
        }
        for (int i = 0; i < movieList.size() && i < resolutionList.size(); i++) {
            String path = movieList.get(i);
            Integer resolution = resolutionList.get(i);
            // With 99 entries already present, the loop stops before adding a 100th and shows a
            // toast.
            if (playlistMovies.size() >= 99) {
                // 超过数量限制
                AppUtils.showToast(R.string.movie_list_outnumber);
                break;
            }

            File file = new File(path);
            if (file.exists()) {
                String md5 = MD5Util.getFileMD5String(file);
                MovieItem cache = findCachedMovie(md5);
                if (cache == null) {
                    cache = new MovieItem(path, 1, 1);
                    cache.setLastPlayed(file.length());
                    cache.setKey(md5);
                    cache.setPlayCount(resolution);
                }

                // Only items new to the playlist are numbered and queued for upload. The number is
                // the size after adding, so the first entry gets 1.
                if (addIfAbsent(cache)) {
                    cache.setSubtitle("视频" + getPlaylistMovies().size());
                    cache.setTitle(path);
                    cache.setType(1);
                    uploader.addTask(cache);
                }
            }
        }
        uploader.start();
    }

    /**
     * Queues one movie for upload without adding it to the playlist.
     */
    public void addMovie(MovieItem movie) {
        if (movie == null) {
            return;
        }

        if (uploader == null) {
            uploader = new MovieUploader(MasterManager.getMasterId());
        }

        uploader.addTask(movie);
        uploader.start();
    }

    /**
     * Compares keys case-insensitively; the first match wins.
     */
    private MovieItem findCachedMovie(String md5) {
        for (MovieItem item : localMovies) {
            if (item.getKey().equalsIgnoreCase(md5)) {
                logMessage("movie " + md5 + " cached");
                return item;
            }
        }
        return null;
    }

    /**
     * Duplicates are decided by MovieItem.equals, not by identity.
     */
    private boolean addIfAbsent(MovieItem item) {
        for (MovieItem current : playlistMovies) {
            if (item.equals(current)) {
                return false;
            }
        }
        playlistMovies.add(item);
        return true;
    }

    /**
     * A null movie broadcasts a bare message so listeners refresh everything. A specific movie is
     * broadcast only when its status is 1.
     */
    public void notifyMovieChanged(MovieItem movie) {
        if (movie == null) {
            MessageProxy.sendMessage(40120326);
            return;
        }

        if (movie.getStatus() == 1) {
            MessageProxy.sendMessage(40120326, movie);
        }
    }

    /**
     * Same rule as notifyMovieChanged, with the code passed along; updateProgress uses code 1.
     */
    public void notifyMovieChangedWithCode(MovieItem movie, int code) {
        if (movie == null) {
            MessageProxy.sendMessage(40120326, code);
            return;
        }


        if (movie.getStatus() == 1) {
            MessageProxy.sendMessage(40120326, code, movie);
        }
    }

    /**
     * 设置是否静音
     */
    public void setPlayerPaused(boolean muted) {
        if (player == null) {
            return;
        }
        player.setMuted(muted);
    }

    /**
     * Does nothing unless there is a player and active playback.
     */
    public void applyPlayPermission(boolean hasPermission) {
        if (player == null || !hasActivePlayback()) {
            return;
        }

        if (hasPermission) {
            // Sound is turned on only in a private room or while the user is not present, and
            // never in a solo match; losing permission always mutes.
            if (ChatRoomManager.isPrivateRoom() || !ChatRoomManager.isMemberPresent(MasterManager.getMasterId())) {
                if (!ChatRoomManager.isSoloMatch()) {
                    setPlayerPaused(false);
                }
            }
        } else {
            setPlayerPaused(true);
        }
    }

    public boolean isPlayerPlaying() {
        if (player == null) {
            return false;
        }
        return player.isMuted();
    }

    /**
     * Cancels any earlier timer first so only one runs. It then schedules updateProgress on the
     * Timer's own thread, immediately and every 40 ms after.
     */
    protected void startProgressUpdate() {
        stopProgressUpdate();
        if (progressTimer == null) {
            progressTimer = new Timer();
        }

        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    updateProgress();
                }
            };
        }
        progressTimer.schedule(progressTask, 0, 40);
        logMessage("startUpdateProgressTimer");
    }

    /**
     * Each tick pushes the percent to the bar if it is still alive. Every 25th tick (25 × 40 ms =
     * 1 s) also stores the percent as the current movie's rank and broadcasts it.
     */
    private void updateProgress() {

        if (player == null) {
            return;
        }
        int progress = player.getProgressPercent();
        if (progressBarRef != null && progressBarRef.get() != null) {
            progressBarRef.get().setProgress(progress);
        }

        tickCounter++;
        if (tickCounter < 25) {
            return;
        }
        tickCounter = 0;

        // Reads the field once so the null check and the use see the same object while other
        // threads change it.
        MovieItem current = currentMovie;
        if (current != null) {
            current.setRank(progress);
            notifyMovieChangedWithCode(current, 1);
        }
    }

    protected void stopProgressUpdate() {
        logMessage("cancelUpdateProgressTimer");

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

        // Resets the bar to 0 so a stopped movie shows no leftover progress.
        if (progressBarRef != null && progressBarRef.get() != null) {
            progressBarRef.get().setProgress(0);
        }
    }

    /**
     * 取得当前播放时间
     */
    public String getPositionText() {
        // While playing, shows the position in whole seconds (for example, 83500 ms becomes 83).
        // Otherwise shows zero if a movie is current, or an empty string if none is.
        String text = "";
        if (player != null && player.isPlaying()) {
            text = TimeFormatter.formatDuration((int) player.getCurrentPosition() / 1000);
        } else {
            if (currentMovie != null) {
                text = TimeFormatter.formatDuration(0);
            }
        }
        return text;
    }

    /**
     * 取得当前总时间
     */
    public String getDurationText() {
        // When not playing, falls back to the current movie's playCount, read as milliseconds.
        String text = "";
        if (player != null && player.isPlaying()) {
            text = TimeFormatter.formatDuration((int) player.getDuration() / 1000);
        } else {
            if (currentMovie != null) {
                text = TimeFormatter.formatDuration(currentMovie.getPlayCount() / 1000);
            }
        }
        return text;
    }

    /**
     * True only when the movie equals the current one, its type is 7 and the player is playing.
     * The argument must be non-null once a movie is current.
     */
    public boolean isPlayingMovie(MovieItem movie) {
        if (currentMovie != null && movie.equals(currentMovie)) {
            if (movie.getType() == 7) {
                return player != null && player.isPlaying();
            }
            return false;
        }
        return false;
    }

    public boolean hasActivePlayback() {
        return (currentMovie != null && currentMovie.isVideo())
                || (player != null && player.isPlaying())
                //短视频模式
                || shortVideoMode;
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public void setLoopEnabled(boolean enabled) {
        loopEnabled = enabled;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public boolean canUpload() {
        // On network type 2, uploading needs the explicit flag; every other type allows it.
        if (NetworkTypeUtils.getNetworkType() == 2) {
            return uploadEnabled;
        }
        return true;
    }

    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }

    /**
     * Returns false when no uploader has been created yet.
     */
    public boolean stopUploadAll() {
        logMessage("stopUploadAll");
        if (uploader == null) {
            return false;
        }
        uploader.cancelAll();
        return true;
    }

    public void loadLocalMovies() {
        // Synchronised on the list so two callers cannot both fill it. It queries again on every
        // call while the table yields nothing.
        synchronized (localMovies) {
            if (!localMovies.isEmpty()) {
                return;
            }
            List<MovieItem> movies = DatabaseManager.getDataTable(FunctionDb.class, MovieTable.class).getMoviesByModule(1);
            if (movies != null && !movies.isEmpty()) {
                localMovies.addAll(movies);
            }
        }
    }

    /**
     * Adds to the in-memory cache and persists it.
     */
    public void addLocalMovie(MovieItem item) {
        localMovies.add(item);
        DatabaseManager.getDataTable(FunctionDb.class, MovieTable.class).saveMovie(item);
    }

    /**
     * Removes the movie from the playlist, marks any pending upload cancelled, deletes its
     * thumbnail (named by key), then removes it from the database and the cache.
     */
    public void removeMovie(MovieItem movie) {
        logMessage("removeMovie : " + movie.getSubtitle());
        playlistMovies.remove(movie);

        //取消上次上传请求
        if (uploader != null) {
            uploader.markCancelled(movie);
        }

        deleteThumbnail(movie);
        deleteFromDatabase(movie);
    }

    private void deleteFromDatabase(MovieItem movie) {
        DatabaseManager.getDataTable(FunctionDb.class, MovieTable.class).deleteMovie(movie);
        localMovies.remove(movie);
    }

    private void deleteThumbnail(MovieItem movie) {
        String thumbnailPath = StoragePaths.getMovieThumbPath() + "/" + movie.getKey();
        File file = new File(thumbnailPath);
        if (file.exists()) {
            boolean result = file.delete();
            logMessage("remove thumb result: " + result);
        }
    }

    public void resetPlayback(boolean fromDestroy) {
        // The playlist is always cleared and uploads stopped. When not destroying and the current
        // movie is a server movie (storage 1), it returns here and leaves that playback running.
        // Otherwise it resets the flags, tells the server to stop, releases the player, and runs
        // onCompletion before clearing currentMovie, so onCompletion still sees the old storage.
        synchronized (playlistMovies) {
            playlistMovies.clear();
        }
        //停止上传任务
        stopUploadAll();
        if (fromDestroy) {
            instance = false;
        } else if (currentMovie != null) {
            if (currentMovie.getStorage() == 1) {
                return;
            }
        }

        //停止播放
        setLoopEnabled(false);
        setUploadEnabled(false);
        stopPlayback(null);

        releasePlayer();

        onCompletion();
        currentMovie = null;
    }

    /**
     * 创建player实例
     */
    public void ensurePlayer() {
        // Lazily creates the player with this manager as its callback.
        if (player == null) {
            player = new MoviePlayer(this);
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void playMovie(MovieItem current) {
        if (current == null) {
            return;
        }
        // currentMovie is set before the request. Server movies (storage 1) are sent as mode 2 and
        // all others as mode 1, together with URL, key and playCount.
        if (canPlayMovie(current)) {
            currentMovie = current;
            ChatRoomRequest.playShortVideo(current.getStorage() == 1 ? 2 : 1, MovieDialogUtils.getPlayUrl(current), current.getKey(), current.getPlayCount());
        }
    }

    private boolean canPlayMovie(MovieItem movie) {
        // Only type 0 (ready) items can start, and none while a video is shown.
        if (movie == null || movie.getType() != 0) {
            return false;
        }

        if (VideoManager.hasActiveVideo()) {
            AppUtils.showToast(R.string.can_not_play_movie_because_of_video_displaying);
            return false;
        }
        return true;
    }

    /**
     * 播放短视频
     *
     * @param videoUrl    视频地址
     * @param surfaceView 视频显示的view
     */
    public void playShortVideo(String videoUrl, SurfaceView surfaceView, ProgressBar progressBar) {
        logMessage("playShortVideo surfaceView = " + surfaceView);
        shortVideoMode = true;
        ensurePlayer();
        if (player != null) {
            //静音
            player.setMuted((ChatRoomManager.isMemberPresent(MasterManager.getMasterId()) && !ChatRoomManager.isPrivateRoom()) || ChatRoomManager.isSoloMatch());
            player.loadVideo(videoUrl, surfaceView);
        }
        // A null bar leaves any earlier reference in place.
        if (progressBar != null) {
            progressBarRef = new WeakReference<>(progressBar);
        }
    }

    /**
     * 恢复短视频播放
     */
    public void resumeShortVideo() {
        logMessage("resumeShortVideoPlay");
        // Resets the player. If playback is still active with a URL, it broadcasts that URL with 1
        // so listeners can load it again.
        if (player != null) {
            player.reset();
            if (hasActivePlayback() && !TextUtils.isEmpty(player.getUrl())) {
                MessageProxy.sendMessage(40120327, 1, player.getUrl());
            }
        }
    }

    /**
     * 停止短视频播放
     */
    public void stopShortVideo() {
        shortVideoMode = false;
        if (player != null) {
            player.release();
        }
    }

    /**
     * 通知服务器关闭播放
     *
     * @param movie 当前播放的movie
     */
    public void stopPlayback(MovieItem movie) {
        // With null, only the owner sends an empty stop (mode 0). With a movie, only a video is
        // handled: progress stops and currentMovie clears for everyone, and only the owner sends
        // mode 0 with that movie's URL and key.
        if (movie == null) {
            if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                ChatRoomRequest.playShortVideo(0, "", "", 0);
            }
            return;
        }

        if (!movie.isVideo()) {
            return;
        }

        stopProgressUpdate();
        currentMovie = null;

        if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            ChatRoomRequest.playShortVideo(0, MovieDialogUtils.getPlayUrl(movie), movie.getKey(), 0);
        }
    }

    /**
     * 退出播放时
     */
    public void exitPlayback(boolean close) {
        // close also asks the server to stop while playback is active. The player is released and
        // dropped unless idle, then every item's playing state is reset and listeners are told.
        shortVideoMode = false;
        if (close && hasActivePlayback()) {
            stopPlayback(null);
        }

        if (player != null && !player.isIdle()) {
            player.release();
            player = null;
        }

        clearPlayingStates();
        MessageProxy.sendEmptyMessage(40120328);
    }

    public boolean isPendingStart() {
        return instance;
    }

    public void setPendingStart(boolean pendingStart) {
        instance = pendingStart;
    }

    @Override
    public void onMovieResult(int result, int action, String thumbUrl, String subTitle) {
        // Only result 0 is handled. subTitle is passed on as the key to match. A non-zero action
        // also zeroes the current movie's rank and broadcasts it.
        if (result == 0) {
            updateMovieStatus(result, action, subTitle);
            if (action != 0 && currentMovie != null) {
                currentMovie.setRank(0);
                notifyMovieChanged(currentMovie);
            }
        }
    }

    /**
     * The item whose key matches gets 6 or 8 (by result) when action is non-zero, or 0 when it is
     * zero. Every other item that reports isVideo goes back to 0, in both lists. For example,
     * action 1 and result 0 give 6.
     */
    private void updateMovieStatus(int result, int action, String thumbUrl) {
        for (MovieItem movie : playlistMovies) {
            if (thumbUrl.equalsIgnoreCase(movie.getKey())) {
                if (action != 0) {
                    //播放已开始
                    int type = 6;
                    if (result != 0) {
                        //播放错误
                        type = 8;
                    }
                    movie.setType(type);
                } else {
                    movie.setType(0);
                }
            } else {
                if (movie.isVideo()) {
                    movie.setType(0);
                }
            }
        }
        for (MovieItem item : serverMovies) {
            if (thumbUrl.equalsIgnoreCase(item.getKey())) {
                if (action != 0) {
                    item.setType(result == 0 ? 6 : 8);
                } else {
                    item.setType(0);
                }
            } else {
                if (item.isVideo()) {
                    item.setType(0);
                }
            }
        }

        notifyMovieChanged((MovieItem) null);
    }

    @Override
    public void onCompletion() {
        // Short-video mode ends. If nothing else can play, the owner's stop is sent, listeners are
        // told and the player is released. A full refresh is broadcast either way.
        shortVideoMode = false;
        //找下一个能播放的影片
        if (!findNextPlayable(false)) {
            stopPlayback(null);
            MessageProxy.sendEmptyMessage(40120328);

            if (player != null) {
                player.release();
            }
        }
        notifyMovieChanged((MovieItem) null);
    }

    private boolean findNextPlayable(boolean error) {
        // Only the room owner advances. It works on a copy of the list for the current storage.
        if (!ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            return false;
        }

        int storage = currentMovie != null ? currentMovie.getStorage() : 0;
        List<MovieItem> movies = new ArrayList<>(playlistMovies);
        if (storage == 1) {
            movies = new ArrayList<>(serverMovies);
        }

        if (movies.isEmpty()) {
            return false;
        }

        //查找下一部可以播放的视频
        boolean currentFound = false;
        Iterator<MovieItem> iterator = movies.iterator();
        while (iterator.hasNext()) {
            MovieItem movie = iterator.next();
            if (movie.isVideo()) {
                movie.setType(error ? 8 : 0);
                currentFound = true;
            } else if (currentFound && movie.getType() == 0) {
                playMovie(movie);
                return true;
            }

            //滚动到了列表底部，并且列表里有可以播放的视频
            if (!iterator.hasNext() && !movies.isEmpty()) {
                boolean hasMovieCanPlay = false;
                for (MovieItem item : movies) {
                    if (item.getType() == 0) {
                        hasMovieCanPlay = true;
                        break;
                    }
                }
                if (hasMovieCanPlay && currentFound) {
                    //开启循环
                    iterator = movies.iterator();
                    continue;
                }
                break;
            }
        }

        logMessage("have not next playable movie");
        return false;
    }

    @Override
    public void onStateChanged(int state) {
        // State 2 marks the current movie as 7, starts progress, and unmutes unless the user is
        // present in a public room or in a solo match. States -1 and 7 stop progress; others are
        // ignored.
        switch (state) {
            case 2:
                if (currentMovie != null) {
                    currentMovie.setType(7);
                }
                startProgressUpdate();
                if (!(ChatRoomManager.isMemberPresent(MasterManager.getMasterId()) && !ChatRoomManager.isPrivateRoom()) && !ChatRoomManager.isSoloMatch()) {
                    setPlayerPaused(false);
                } else {
                    setPlayerPaused(true);
                }
                break;
            case -1:
            case 7:
                stopProgressUpdate();
                break;
        }
    }

    @Override
    public void onError(int what, int extra) {
        shortVideoMode = false;
        AppUtils.showToast(R.string.movie_play_error);
        // what 1 with extra Integer.MIN_VALUE tries the next item, marking the failed one 8. Any
        // other error resets all playing states. A toast shows in every case.
        if (what == 1 && extra == Integer.MIN_VALUE) {
            //先查找下一部可以播放的视频
            if (!findNextPlayable(true)) {
                //没有下一部可以播放的视频，停止播放
                stopPlayback(null);
                MessageProxy.sendEmptyMessage(40120328);

                if (player != null) {
                    player.release();
                }
            }
            notifyMovieChanged((MovieItem) null);
        } else {
            clearPlayingStates();
            MessageProxy.sendEmptyMessage(40120328);
        }
    }

    /**
     * Resets every item that reports isVideo to type 0, in both lists.
     */
    private void clearPlayingStates() {
        for (MovieItem movie : playlistMovies) {
            if (movie.isVideo()) {
                movie.setType(0);
            }
        }

        for (MovieItem movie : serverMovies) {
            if (movie.isVideo()) {
                movie.setType(0);
            }
        }
    }

    public void loadServerMovies(boolean first) {
        // Later calls are skipped while the list has items, and loadingMore blocks concurrent
        // requests.
        if (!first && serverMovies.size() > 0) {
            return;
        }

        if (loadingMore) {
            return;
        }
        loadingMore = true;


        // On success, replaces the cursor and the list. If a server movie is playing, a matching
        // new item copies its type. If there is no match, the current movie is put at the front so
        // it stays listed.
        RoomWebApi.getRecommendVideoList(pageIndex, result -> {
            if (result.isSuccess()) {
                pageIndex = (int) result.getExtra();
                List<MovieItem> items = result.getData();
                if (items != null) {
                    synchronized (this.serverMovies) {
                        this.serverMovies.clear();
                        this.serverMovies.addAll(items);
                    }

                    boolean replayVideo = false;
                    if (hasActivePlayback()) {
                        if (currentMovie != null && currentMovie.getStorage() == 1) {
                            // 如果当前播放的是视频，查找是否存在
                            for (MovieItem item : items) {
                                if (item.equals(currentMovie)) {
                                    item.setType(currentMovie.getType());
                                    replayVideo = true;
                                    break;
                                }
                            }
                            if (!replayVideo) {
                                serverMovies.add(0, currentMovie);
                            }
                        }
                    }
                    notifyMovieChanged((MovieItem) null);
                }
            }
            loadingMore = false;
        });
    }

    /**
     * Enum initialisation creates the instance once, the first time InstanceHolder is used.
     */
    private enum InstanceHolder {
        INSTANCE;
        private MoviePlaylistManager instance;

        InstanceHolder() {
            instance = new MoviePlaylistManager();
        }

        public MoviePlaylistManager getInstance() {
            return instance;
        }
    }
}
