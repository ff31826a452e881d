package moment.data;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import moment.model.MomentNews;

/**
 * Dispatches moment events to the record and news managers.
 */
public class RecordEventHandler implements MomentListener {
    @Override
    public void onItemChanged(MomentNews item) {
        // News from the user's own account is not added.
        if (!MasterManager.isMaster(item.getUserId())) {
            MomentManager.addMomentNews(item);
        }
    }

    @Override
    public void onCountChanged(int type, int srcId) {
        // The srcId value is passed on as the recorded length in seconds.
        RecordManager.stopRecord(srcId);
    }

    @Override
    public void onUpdate() {
        RecordManager.replayMusic();
    }
}
