/*
 * Process-wide singleton. Its extra page type is the loader id of the CityMomentLoader singleton,
 * read again on every call.
 */
package moment.data.loader;

import moment.loader.CityMomentLoader;

/**
 * Tabs of the moments plaza beyond the fixed ones.
 */
public class MomentLoaderManager {

    private static final MomentLoaderManager INSTANCE = new MomentLoaderManager();

    public static MomentLoaderManager getInstance() {
        return INSTANCE;
    }

    /**
     * The fourth plaza tab shows the moments of the user's city.
     */
    public int getExtraPageType() {
        return CityMomentLoader.getInstance().getLoaderId();
    }
}
