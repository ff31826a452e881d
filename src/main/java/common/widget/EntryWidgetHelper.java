/*
 * Process-wide static holder: setCurrentEntry, reachable only inside common.widget, stores the
 * entry, and getCurrentEntry, getWidgetParams and refresh all read that one field. Both fields are
 * volatile, so a write on one thread is seen by reads on others.
 */
package common.widget;

import message.data.AltData;

/**
 * Holds what the floating room entry widget shows: the latest mention from the room while its UI
 * is silenced (bound by AltDataHelper), and the page the widget sits on.
 */
public class EntryWidgetHelper {

    private static volatile AltData.AltItem currentEntry;
    private static volatile int pageType;

    public static AltData.AltItem getCurrentEntry() {
        return currentEntry;
    }

    static void setCurrentEntry(AltData.AltItem entry) {
        currentEntry = entry;
    }

    public static AltData.AltItem getWidgetParams() {
        return getCurrentEntry();
    }

    public static void setPageType(int type) {
        pageType = type;
    }

    public static void refresh(EntryWidgetView view) {
        // Passes null to bindEntry when no entry has been set yet.
        view.bindEntry(currentEntry);
    }
}
