package moment.video;

/**
 * The player engine used where no other is asked for: the platform MediaPlayer.
 */
public class DefaultVideoPlayer extends AndroidMediaPlayer {
}
