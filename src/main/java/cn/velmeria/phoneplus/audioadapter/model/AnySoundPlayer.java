/*
 * Plays call-related audio on Android: ringtones and app resources through a MediaPlayer, DTMF and
 * busy or ringback tones through a ToneGenerator, recorded media messages from files, and
 * vibration. The constructor's type decides which stream is used and which player exists, and
 * points the hosting Activity's volume keys at that stream; release() frees the players and points
 * the keys back. The ringtone methods read the phone's ringer mode and vibrate setting to choose
 * between ringing, vibrating, both or neither. A media message is loaded with setMediaMsgSource,
 * started with playMediaMsg, tracked with the position and duration getters, and ended with stop.
 */
package cn.velmeria.phoneplus.audioadapter.model;

import android.app.Activity;
import android.content.Context;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AnySoundPlayer {

    public final static int ANY_PLAY_RINGTONE_CALL  = 1;

    public final static int ANY_PLAY_TYPE_RINGTONE      = 1;
    public final static int ANY_PLAY_TYPE_DTMF          = 2;
    public final static int ANY_PLAY_TYPE_RESOURCE      = 3;
    public final static int ANY_PLAY_TYPE_MEDIAMSG      = 4;


    // Dual Tone Multi-Frequency (DTMF)
    public final static int ANY_PLAY_DTMF_NONE      = -1;
    /**
     * Each DTMF constant is the matching ToneGenerator tone id, so callers can pass it straight to
     * playDtmf, which hands it to startTone.
     */
    public final static int ANY_PLAY_DTMF_0         = ToneGenerator.TONE_DTMF_0;
    public final static int ANY_PLAY_DTMF_1         = ToneGenerator.TONE_DTMF_1;
    public final static int ANY_PLAY_DTMF_2         = ToneGenerator.TONE_DTMF_2;
    public final static int ANY_PLAY_DTMF_3         = ToneGenerator.TONE_DTMF_3;
    public final static int ANY_PLAY_DTMF_4         = ToneGenerator.TONE_DTMF_4;
    public final static int ANY_PLAY_DTMF_5         = ToneGenerator.TONE_DTMF_5;
    public final static int ANY_PLAY_DTMF_6         = ToneGenerator.TONE_DTMF_6;
    public final static int ANY_PLAY_DTMF_7         = ToneGenerator.TONE_DTMF_7;
    public final static int ANY_PLAY_DTMF_8         = ToneGenerator.TONE_DTMF_8;
    public final static int ANY_PLAY_DTMF_9         = ToneGenerator.TONE_DTMF_9;
    public final static int ANY_PLAY_DTMF_A         = ToneGenerator.TONE_DTMF_A;
    public final static int ANY_PLAY_DTMF_B         = ToneGenerator.TONE_DTMF_B;
    public final static int ANY_PLAY_DTMF_BUSY      = ToneGenerator.TONE_SUP_BUSY;
    public final static int ANY_PLAY_DTMF_RINGBACK  = ToneGenerator.TONE_SUP_RINGTONE;

    private AsyncPlayer    _asyncPlayer     = null;
    private ToneGenerator  _toneGenerator   = null;
    private MediaPlayer    _mediaPlayer     = null;
    private Ringtone                        _ringtone           = null;
    private Vibrator                        _vibrator           = null;
    /**
     * Overwritten in the constructor with the Activity's current volume control stream, which
     * release() restores.
     */
    private int                             _lastStreamType     = AudioManager.STREAM_MUSIC;
    /**
     * Stream used by the MediaPlayer and ToneGenerator; set by the constructor from the play type,
     * and set to STREAM_RING again when playDtmf has to create a tone generator.
     */
    private int                             _defaultStreamType  = AudioManager.STREAM_VOICE_CALL;
    private Context                         _context            = null;
    /**
     * Length of the loaded media message in milliseconds; stop() clears it to 0.
     */
    private int								_mediaMsgDuration	= 0;
    private AudioAdapter mAudioAdapter;

    /**
     * The type picks the stream and the player. RINGTONE gets STREAM_RING and a MediaPlayer, and
     * DTMF gets STREAM_RING and a ToneGenerator but no MediaPlayer. RESOURCE takes the ring stream
     * from the adapter's config, and MEDIAMSG or any other value takes the config's general stream
     * type. With DTMF, playSound returns -1 and the media message methods do nothing because
     * _mediaPlayer stays null.
     */
    public AnySoundPlayer( Context context, int type , AudioAdapter audioAdapter) {
        _context = context;
        mAudioAdapter = audioAdapter;
        if (type == ANY_PLAY_TYPE_RINGTONE) {
            _defaultStreamType = AudioManager.STREAM_RING;

            _mediaPlayer = new MediaPlayer();
        }
        else if( type == ANY_PLAY_TYPE_DTMF ) {
            _defaultStreamType = AudioManager.STREAM_RING;
            if (_toneGenerator == null) {
                try {
                    // The second argument is the ToneGenerator volume on its 0 to 100 scale; if
                    // creation throws, the generator stays null and playDtmf tries again later.
                    _toneGenerator = new ToneGenerator(_defaultStreamType, 50);
                } catch (RuntimeException e) {
                    Log.d("<<>>", "AnySoundPlayer create ToneGenerator failed");
                }
            }
        }
        else if( type == ANY_PLAY_TYPE_RESOURCE ){
            _defaultStreamType = audioAdapter.getAudioConfig().getRingStreamType();
            _mediaPlayer = new MediaPlayer();
        }
        else {//ANY_PLAY_TYPE_MEDIAMSG and any other type
            _defaultStreamType = audioAdapter.getAudioConfig().getStreamType();
            _mediaPlayer = new MediaPlayer();
        }
        // The context must be an Activity or this cast throws ClassCastException; the previous
        // stream is kept so release() can hand volume key control back.
        _lastStreamType = ((Activity)_context).getVolumeControlStream();
        ((Activity)_context).setVolumeControlStream( _defaultStreamType );
        Log.d("<<>>", "commit Volume control:"+_lastStreamType+"-->"+_defaultStreamType);
    }

    /**
     * Static helper that needs no player; a null context does nothing.
     */
    public static void vibrateOnce(Context context, int vibrateMs){
        if( context != null ) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vibrateMs);
        }
    }

    /**
     * Plays a URI on the MediaPlayer and returns 0 once playback starts. It returns -1 when there
     * is no MediaPlayer, when the URI is null, or when setting the source, preparing or starting
     * throws.
     */
    public int playSound( Uri ringtoneUri, boolean loop ){
        if( _mediaPlayer != null ) {
            // reset() returns the player to the idle state that setDataSource needs, so one player
            // can be reused for each sound; it also stops any sound already playing, even when the
            // URI then turns out to be null.
            _mediaPlayer.reset();
            _mediaPlayer.setAudioStreamType(_defaultStreamType);
            _mediaPlayer.setLooping(loop);
            if (ringtoneUri == null)
                return -1;
            try {
                _mediaPlayer.setDataSource(_context, ringtoneUri);
                // prepare() is synchronous and blocks the caller until the source is ready.
                _mediaPlayer.prepare();
                _mediaPlayer.start();
            } catch (Exception ex) {
                ex.printStackTrace();
                return -1;
            }

            return 0;
        }

        return -1;
    }

    public int playSound( int resId, boolean loop ){
        return playSound(Uri.parse("android.resource://" + _context.getPackageName() + "/" + resId), loop);
    }

    /**
     * Loads a media message file into the MediaPlayer and prepares it, but does not start it; each
     * error is only printed, and the method carries on to read the duration.
     */
    public void setMediaMsgSource(String filePath){
        Log.d("<<>>", "mediaMsgfilepath: "+filePath);
        if( _mediaPlayer != null ) {
            _mediaPlayer.reset();

            FileInputStream mediaMsgStream = null;
            try {
                File mediaFile = new File(filePath);
                mediaMsgStream = new FileInputStream(mediaFile);

                // The player is given the file descriptor rather than the path; MediaPlayer lets
                // the caller close the descriptor once this call returns, which the finally block
                // does.
                _mediaPlayer.setDataSource(mediaMsgStream.getFD());
                Log.d("<<>>", "setDataSource:---->"+mediaMsgStream.getFD());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch ( SecurityException e ) {
                e.printStackTrace();
            } catch ( IllegalStateException e ) {
                e.printStackTrace();
            } catch ( IOException e ) {
                e.printStackTrace();
            } finally {
                if( mediaMsgStream != null ) {
                    try {
                        mediaMsgStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // MediaPlayer only applies the stream type when it is set before prepare.
            _mediaPlayer.setAudioStreamType( _defaultStreamType );
            try {
                _mediaPlayer.prepare();

            } catch ( IllegalStateException e ) {
                e.printStackTrace();
            } catch ( IOException e ) {
                e.printStackTrace();
            }

            // The duration is read after prepare, even if prepare failed; the value is in
            // milliseconds, or 0 when the player could not report it.
            try {
                _mediaMsgDuration = _mediaPlayer.getDuration();
            } catch ( IllegalStateException e ) {
                e.printStackTrace();
                _mediaMsgDuration = 0;
            }
            Log.d("<<>>", "Get duration: "+_mediaMsgDuration);
        }
    }

    public int getMediaMsgDuration(){
        return _mediaMsgDuration;
    }

    /**
     * Returns 0 whenever the player is not playing, including when paused, so a paused message
     * reports position 0 rather than where it stopped.
     */
    public int getMediaMsgPosition(){
        if( !isPlayingMediaMsg() ){
            return 0;
        }
        int position = _mediaPlayer.getCurrentPosition();

        Log.d("<<>>", "getCurrentPosition: "+position);
        return position;
    }

    /**
     * Starts or resumes the media message; it expects setMediaMsgSource to have prepared the
     * player first.
     */
    public void playMediaMsg(){
        if( _mediaPlayer != null ) {
            _mediaPlayer.start();
        }
    }

    public boolean isPlayingMediaMsg(){
        if( _mediaPlayer != null ) {
            return _mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * The ringer mode decides the outcome. Vibrate mode only vibrates, and silent mode does
     * neither. Normal mode always rings the default ringtone of the given RingtoneManager type,
     * and also vibrates unless the ringer vibrate setting is OFF or ONLY_SILENT. Returns 0 in
     * every case.
     */
    public int playRingTong( int ringtoneType ){
        int retCode = 0;
        boolean bPlayRingTong = false;
        boolean bPlayShake    = false;

        AudioManager am = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);


        switch( am.getRingerMode() ) {
            case AudioManager.RINGER_MODE_VIBRATE:
                bPlayShake    = true;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if( am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_OFF ){
                    bPlayRingTong = true;
                }
                else if( am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT ){
                    bPlayRingTong = true;
                }
                else{
                    bPlayRingTong = true;
                    bPlayShake    = true;
                }
                break;
            default:
                break;
        }

        if( bPlayRingTong ) {
            // The ringtone loops until stop() or release().
            playSound(RingtoneManager.getDefaultUri(ringtoneType), true);
        }

        if( bPlayShake ){
            if( _vibrator == null ){
                _vibrator = (Vibrator) _context.getSystemService( Context.VIBRATOR_SERVICE );
            }
            // Per Vibrator.vibrate(long[], int), entries alternate off and on times in
            // milliseconds: wait 100, vibrate 3000, pause 2000, and so on. Repeat index 2 makes it
            // loop from the first 2000 ms pause until cancel() in stop() or release().
            long []pattern = new long[]{100, 3000, 2000, 3000, 2000, 3000, 2000, 3000, 2000, 3000};
            _vibrator.vibrate( pattern, 2 );
        }

        return retCode;
    }

    /**
     * Same decision as playRingTong, except that bVibrator gates both outputs. In vibrate mode it
     * vibrates only if bVibrator is true. In normal mode it rings only if bVibrator is true, and
     * vibrates only if bVibrator is true and the vibrate setting is neither OFF nor ONLY_SILENT;
     * for example, normal mode with bVibrator false plays nothing. Returns 0 in every case.
     */
    public int playRingToneByDefault( int ringtoneType, boolean bVibrator ){
        int retCode = 0;
        boolean bPlayRingTong = false;
        boolean bPlayShake    = false;

        AudioManager am = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
        AudioManager amvibrate = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);

        switch( am.getRingerMode() ) {
            case AudioManager.RINGER_MODE_VIBRATE:
                bPlayShake    = bVibrator;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                bPlayRingTong = bVibrator;
                if( amvibrate.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_OFF ){
                    bPlayShake    = false;
                }
                else if( amvibrate.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT ){
                    bPlayShake    = false;
                }
                else{
                    bPlayShake    = bVibrator;
                }
                break;
            default:
                break;
        }

        if( bPlayRingTong ) {
            playSound(RingtoneManager.getDefaultUri(ringtoneType), true);
        }

        if( bPlayShake ){
            if( _vibrator == null ){
                _vibrator = (Vibrator) _context.getSystemService( Context.VIBRATOR_SERVICE );
            }
            long []pattern = new long[]{100, 3000, 2000, 3000, 2000, 3000, 2000, 3000, 2000, 3000};
            _vibrator.vibrate( pattern, 2 );
        }

        return retCode;
    }


    /**
     * Same rules as playRingToneByDefault, but it rings with the app resource ringtoneId through
     * playSound(int, boolean) instead of a system default ringtone.
     */
    public int playRingToneByResource( int ringtoneId, boolean bVibrator ){
        int retCode = 0;
        boolean bPlayRingTong = false;
        boolean bPlayShake    = false;

        AudioManager am = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);

        switch( am.getRingerMode() ) {
            case AudioManager.RINGER_MODE_VIBRATE:
                bPlayShake    = bVibrator;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                bPlayRingTong = bVibrator;
                if( am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_OFF ){
                    bPlayShake    = false;
                }
                else if( am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT ){
                    bPlayShake    = false;
                }
                else{
                    bPlayShake    = bVibrator;
                }
                break;
            default:
                break;
        }

        if( bPlayRingTong ) {
            playSound(ringtoneId, true);
        }

        if( bPlayShake ){
            if( _vibrator == null ){
                _vibrator = (Vibrator) _context.getSystemService( Context.VIBRATOR_SERVICE );
            }
            long []pattern = new long[]{100, 3000, 2000, 3000, 2000, 3000, 2000, 3000, 2000, 3000};
            _vibrator.vibrate( pattern, 2 );

        }

        return retCode;
    }

    /**
     * Plays the resource on a loop only when the ringer mode is normal and bVibrator is true;
     * vibrate and silent modes turn it off, and this method never vibrates.
     */
    public void playSoundByResource( int resId, boolean bVibrator ){
        boolean bPlayRingTong = bVibrator;
        AudioManager am = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);

        switch( am.getRingerMode() ) {
            case AudioManager.RINGER_MODE_NORMAL:
                break;
            default:
                bPlayRingTong = false;
                break;
        }

        if( bPlayRingTong ) {
            playSound(resId, true);
        }
    }

    /**
     * toneTyep is a ToneGenerator tone such as the ANY_PLAY_DTMF constants. A durationMs of 0
     * plays no tone, -1 plays until stopTone is called from stop() or release(), and any other
     * value is passed to startTone as the tone length. Returns -1 only when startTone reports
     * failure, otherwise 0.
     */
    public int playDtmf( int toneTyep , int durationMs, int vibrateMs ){
        // Recreates the generator after release() or a failed construction, and switches the
        // default stream to STREAM_RING to match the constructor's DTMF setup.
        if( _toneGenerator == null ){
            _defaultStreamType = AudioManager.STREAM_RING;
            if(_toneGenerator == null){
                _toneGenerator = new ToneGenerator( _defaultStreamType, 50 );
            }
        }

        if (_toneGenerator != null) {
            if( durationMs != 0 ) {
                if (durationMs == -1) {
                    if (!_toneGenerator.startTone(toneTyep))
                        return -1;
                } else {
                    if (!_toneGenerator.startTone(toneTyep, durationMs))
                        return -1;
                }
            }
        }
        if( vibrateMs>0 ){
            if( _vibrator == null ){
                _vibrator = (Vibrator) _context.getSystemService( Context.VIBRATOR_SERVICE );
            }
            _vibrator.vibrate( 20 );
        }

        return 0;
    }


    /**
     * Stops every sound and vibration but keeps the players, so this object can be used again. The
     * media duration is cleared, so a message has to be loaded again with setMediaMsgSource, which
     * resets and prepares the player.
     */
    public void stop() {
        _mediaMsgDuration = 0;
        if(_mediaPlayer != null) {
            try {
                // MediaPlayer.stop throws IllegalStateException in states such as idle, for
                // example before any source was set; it is caught so the remaining players are
                // still stopped.
                _mediaPlayer.stop();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }


        if(_asyncPlayer != null) {
            _asyncPlayer.stop();
        }


        if(_toneGenerator != null) {
            _toneGenerator.stopTone();
        }

        if( _ringtone != null ){

            try{
                if(_ringtone.isPlaying()){
                    _ringtone.stop();
                }
            }catch(IllegalStateException ex){
            }
        }

        if( _vibrator != null ){
            _vibrator.cancel();
        }
    }

    /**
     * Frees the players and the vibrator and sets them to null, then returns volume key control to
     * the stream saved by the constructor. After this, playSound returns -1 and the media message
     * methods do nothing, though playDtmf can still create a new tone generator.
     */
    public void release() {
        if(_mediaPlayer != null) {
            try {
                _mediaPlayer.stop();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
            // release() runs even when stop() threw, so the player's resources are freed either
            // way.
            _mediaPlayer.release();
            _mediaPlayer = null;
        }


        if(_asyncPlayer != null) {
            _asyncPlayer.stop();
            _asyncPlayer = null;
        }


        if(_toneGenerator != null) {
            _toneGenerator.stopTone();
            _toneGenerator.release();
            _toneGenerator = null;
        }

        if( _ringtone != null ){

            try{
                if(_ringtone.isPlaying()){
                    _ringtone.stop();
                }
            }catch(IllegalStateException ex){
            }
            _ringtone = null;
        }

        if( _vibrator != null ) {
            _vibrator.cancel();
            _vibrator = null;
        }
        Log.d("<<>>", "rollback Volume controll "+_defaultStreamType+"-->"+_lastStreamType);
        ((Activity)_context).setVolumeControlStream( _lastStreamType );
    }
}
