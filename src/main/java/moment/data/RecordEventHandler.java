/*
 * Routes moment events: news not from the master user goes to MomentManager, a finished audio
 * recording stops RecordManager's take, and finished music restarts the chosen track.
 */
package moment.data;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import moment.model.MomentNews;

public class RecordEventHandler implements MomentListener {
    @Override
    public void onMomentNews(MomentNews item) {
        if (!MasterManager.isMaster(item.getUserId())) {
            MomentManager.addMomentNews(item);
        }
    }

    @Override
    public void onAudioRecordEnd(int type, int time) {
        // The time is passed on as the recorded length in seconds.
        RecordManager.stopRecord(time);
    }

    @Override
    public void onMusicEnd() {
        RecordManager.replayMusic();
    }
}
