/*
 * Registry provider for an ongoing regular call: it is available only when CallManager reports
 * both in-call and call-active, is labeled with the calling_name string, and takes order 6.
 */
package call.callcontrol;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.access.ProviderRegistry;

public class CallingEntry implements ProviderRegistry.Provider {

    @Override
    public boolean isAvailable() {
        return CallManager.isInCall() && CallManager.isCallActive();
    }

    @Override
    public String getLabel() {
        return AppUtils.getContext().getString(R.string.calling_name);
    }

    @Override
    public int getOrder() {
        return 6;
    }
}
