/*
 * Supplies the game tab to the provider registry with the draw_guess_title string as its label and
 * a fixed order of 3.
 */
package valbevo.controller;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import common.access.ProviderRegistry;

/**
 * Tab provider that is shown only while ValbeVoManager reports ready.
 */
public class ValbeVoTabInfo implements ProviderRegistry.Provider {

    @Override
    public boolean isAvailable() {
        // Read anew on every call; nothing is cached here.
        return ValbeVoManager.isReady();
    }

    @Override
    public String getLabel() {
        return AppUtils.getContext().getString(R.string.draw_guess_title);
    }

    @Override
    public int getOrder() {
        return 3;
    }
}
