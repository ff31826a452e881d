/*
 * Picks one mention from an AltData and stores it in EntryWidgetHelper; nothing is stored when
 * there are no items.
 */
package common.widget;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import message.data.AltData;

/**
 * Takes the mentions of a room message that arrived while the room UI was silenced and hands the
 * one for the entry widget to EntryWidgetHelper: the item that names the current user, else the
 * first item.
 */
public class AltDataHelper {

    public static void bind(AltData altData) {
        AltData.AltItem entry = null;
        // Example: with items A, B (the current user) and C, A is kept as the fallback, then B
        // matches and the loop stops, so B is stored. If nothing matches, A stays.
        for (AltData.AltItem item : altData.getItems()) {
            if (MasterManager.isMaster(item.attachId)) {
                entry = item;
                break;
            }
            if (entry == null) {
                entry = item;
            }
        }
        if (entry != null) {
            EntryWidgetHelper.setCurrentEntry(entry);
        }
    }
}
