/*
 * Renders movie items as grid cells and turns taps into play, stop, retry-upload or delete
 * callbacks on an OnMovieActionListener. A cell's look depends on the item's numeric type and on
 * whether the playlist manager reports it as playing: type 4 shows a pie progress, the playing
 * item shows a progress bar with position and duration text, and the rest show an icon picked by
 * type. The adapter keeps the caller's list by reference, not a copy, so whoever changes that list
 * must call a notify method afterwards. Each cell stores its position as the view tag, which the
 * shared click handler reads back.
 */
package chatroom.movie.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import chatroom.common.util.TimeFormatter;
import chatroom.movie.model.MovieItem;
import chatroom.movie.util.MovieDialogUtils;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.video.manager.VideoStateHelper;

import java.util.List;

import moment.widget.PieImageView;

class MovieListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * The size of this list is the item count, and adapter positions index it directly.
     */
    private List<MovieItem> movies;
    private Context context;
    /**
     * Built once in the constructor and reused for every cover load.
     */
    private ImageOptions imageOptions;
    /**
     * May be null; every callback site checks it before calling.
     */
    private OnMovieActionListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only place holders are created, and
        // there is a single view type.
        bindItemView((MovieViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public MovieListAdapter(Context mContext, List<MovieItem> movies, OnMovieActionListener listener) {
        this.movies = movies;
        this.context = mContext;
        this.listener = listener;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        // Covers are not rounded, and the same placeholder drawable shows both while loading and
        // on failure.
        builder.isRounded(false);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    public MovieViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_movie_layout, parent, false);
        // All cells share this adapter as their click listener; onClick tells them apart by the
        // position tag.
        itemView.setOnClickListener(this);
        return new MovieViewHolder(itemView);
    }

    public void bindItemView(MovieViewHolder holder, int position) {
        MovieItem movieItem = movies.get(position);
        // State is reset and reapplied on every bind because holders are recycled between items.
        updateItemState(holder, movieItem);
        MovieDialogUtils.loadCover(holder.thumbView, movieItem, imageOptions);
        // Items with storage 1 get no delete button. For the rest, the click lambda is set again
        // on each bind so a recycled view deletes the item it now shows.
        if (movieItem.getStorage() == 1) {
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(view -> onDeleteClick(movieItem, view));
        }
        // Re-tagging on every bind keeps a recycled view reporting its current position to
        // onClick.
        holder.itemView.setTag(position);
    }

    private void onDeleteClick(MovieItem movieItem, View view) {
        if (listener != null) {
            listener.onDelete(movieItem);
        }
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    @Override
    public void onClick(View view) {
        // While a video switch is in progress, taps only show a toast and trigger no action.
        if (VideoStateHelper.isVideoSwitching()) {
            AppUtils.showToast(AppUtils.getContext().getString(R.string.chat_room_share_screen_is_sharing));
            return;
        }
        int position = (int) view.getTag();
        // Guards against a stale tag that points past the end of a list that has shrunk.
        if (position >= 0 && position < getItemCount()) {
            MovieItem movieItem = movies.get(position);
            if (movieItem != null) {
                // isVideo is checked first, so a video item stops even if its type is 0. A
                // non-video type 5 item retries its upload, and a type 3 item does nothing.
                if (movieItem.isVideo()) {
                    if (listener != null) {
                        listener.onStop(movieItem);
                    }
                } else if (movieItem.getType() == 0) {
                    if (listener != null) {
                        listener.onPlay(movieItem);
                    }
                } else if (movieItem.getType() == 5 || movieItem.getType() == 2) {
                    if (listener != null) {
                        listener.onRetryUpload(movieItem);
                    }
                }
            }
        }
    }

    /**
     * A lighter refresh for progress ticks that touches only the progress widgets. It does nothing
     * for non-video items or for a null holder, which is the case for cells that are off screen.
     */
    public void updateProgressState(MovieViewHolder holder, MovieItem movieItem) {
        if (movieItem.isVideo()) {
            if (holder != null) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.pieProgress.setVisibility(View.GONE);
                holder.playOrStopButton.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(movieItem.getRank());
                holder.progressText.setText(MoviePlaylistManager.getInstance().getPositionText());
                holder.durationText.setText(MoviePlaylistManager.getInstance().getDurationText());
                holder.stateText.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateItemState(MovieViewHolder holder, MovieItem movieItem) {
        // Every state first hides the progress widgets and shows the state text; the branches
        // below then show only what they need.
        holder.progressBar.setVisibility(View.GONE);
        holder.progressText.setVisibility(View.GONE);
        holder.durationText.setVisibility(View.GONE);
        holder.stateText.setVisibility(View.VISIBLE);
        // Type 4 shows the pie with rank as its progress and hides the play or stop icon.
        if (movieItem.getType() == 4) {
            holder.pieProgress.setVisibility(View.VISIBLE);
            holder.pieProgress.setProgress(movieItem.getRank());
            holder.playOrStopButton.setVisibility(View.GONE);
        } else {
            // The item the manager reports as playing gets the full progress bar, position and
            // duration texts, and a stop icon.
            if (MoviePlaylistManager.getInstance().isPlayingMovie(movieItem)) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.pieProgress.setVisibility(View.GONE);
                holder.playOrStopButton.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(movieItem.getRank());
                holder.progressText.setText(MoviePlaylistManager.getInstance().getPositionText());
                holder.durationText.setText(MoviePlaylistManager.getInstance().getDurationText());
                holder.stateText.setVisibility(View.GONE);
                holder.playOrStopButton.setImageResource(R.drawable.movie_icon_stop_play);
            } else {
                holder.pieProgress.setVisibility(View.GONE);
                holder.playOrStopButton.setVisibility(View.VISIBLE);
                // When not playing, the icon follows the item: video gives stop, types 0 and 8
                // give start, types 2 and 5 give upload-failed, and any other type gives wait.
                if (movieItem.isVideo()) {
                    holder.playOrStopButton.setImageResource(R.drawable.movie_icon_stop_play);
                } else if (movieItem.getType() == 0 || movieItem.getType() == 8) {
                    holder.playOrStopButton.setImageResource(R.drawable.movie_icon_start_play);
                } else if (movieItem.getType() == 5 || movieItem.getType() == 2) {
                    holder.playOrStopButton.setImageResource(R.drawable.movie_icon_upload_failed);
                } else {
                    holder.playOrStopButton.setImageResource(R.drawable.movie_icon_wait_load);
                }
            }
        }
        // Text and color are applied after every branch, so a recycled cell never keeps another
        // item's text.
        holder.stateText.setText(getStateText(movieItem));
        holder.stateText.setTextColor(resolveStateColor(movieItem.getType()));
    }

    /**
     * Maps type to a label: type 0 shows the play count run through the date formatter, types 1,
     * 3, 4, 8 and 2/5 show fixed strings, and 6, 7 or any unknown type show nothing.
     */
    private String getStateText(MovieItem movieItem) {
        if (movieItem == null) {
            return "";
        }
        switch (movieItem.getType()) {
            case 0:
                return TimeFormatter.formatDate(movieItem.getPlayCount());
            case 1:
                return context.getString(R.string.movie_compress);
            case 3:
                return context.getString(R.string.movie_wait_upload);
            case 4:
                return context.getString(R.string.movie_uploading);
            case 8:
                return context.getString(R.string.movie_play_error);
            case 2:
            case 5:
                return context.getString(R.string.movie_can_retry_upload);
            case 6:
            case 7:
                return "";
        }
        return "";
    }

    /**
     * Both the listed cases and the fallback return white, so every type gets the same color.
     */
    private int resolveStateColor(int stateType) {
        switch (stateType) {
            case 2:
            case 8:
            case 5:
                return Color.WHITE;
        }
        return Color.WHITE;
    }

    /**
     * Looks up each child view once at construction so that binds avoid repeated findViewById
     * calls.
     */
    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        private RecyclingImageView thumbView;
        private ImageView deleteButton;
        private TextView stateText;
        private TextView progressText;
        private TextView durationText;
        private ProgressBar progressBar;
        private PieImageView pieProgress;
        private ImageView playOrStopButton;

        public MovieViewHolder(View view) {
            super(view);
            thumbView = view.findViewById(R.id.movie_thumb);
            deleteButton = view.findViewById(R.id.delete_btn);
            stateText = view.findViewById(R.id.movie_state);
            progressText = view.findViewById(R.id.progress_text);
            durationText = view.findViewById(R.id.duration_text);
            progressBar = view.findViewById(R.id.progress_bar);
            // With max 100, rank is read as a percentage; ProgressBar clamps values outside 0 to
            // 100.
            progressBar.setMax(100);
            pieProgress = view.findViewById(R.id.pie_progress);
            playOrStopButton = view.findViewById(R.id.image_play_or_stop);
        }
    }

    /**
     * Each method receives the item of the tapped cell.
     */
    public interface OnMovieActionListener {
        void onPlay(MovieItem movieItem);

        void onDelete(MovieItem movieItem);

        void onStop(MovieItem movieItem);

        void onRetryUpload(MovieItem movieItem);
    }
}
