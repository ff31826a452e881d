package moment.data;

import moment.model.MomentNews;

/**
 * Moment notifications passed on by MomentResponse: the end of background music, the end of an
 * audio recording with its type and length, and one moment news item.
 */
public interface MomentListener {
    public void onMusicEnd();

    public void onAudioRecordEnd(int type, int time);

    public void onMomentNews(MomentNews momentNews);
}
