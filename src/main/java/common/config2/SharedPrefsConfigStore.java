/*
 * Keeps each config value in ServerSettings under the key server_config_<id>. On reads for channel
 * 80001, a stored close in any letter case is returned as open. The channel is read once from the
 * channel asset when the class loads.
 */
package common.config2;

import android.content.Context;

import cn.velmeria.common.torvedor.config.sharedprefs.ServerSettings;
import cn.velmeria.common.torvedor.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Server-side config store backed by shared prefs.
 */
public class SharedPrefsConfigStore implements ServerConfig.ServerConfigStore {
    /**
     * Set at class load, so the asset is read only once per process.
     */
    private static int channel = readChannel(AppUtils.getContext());

    @Override
    public String getValue(int id, String defaultValue) {
        String val = ServerSettings.getString(String.format("server_config_%d", id), defaultValue);
        if (80001 == channel && "close".equalsIgnoreCase(val)) {
            val = "open";
        }
        return val;
    }

    @Override
    public void setValue(int id, String newValue) {
        ServerSettings.setString(String.format("server_config_%d", id), newValue);
    }
    /**
     * Parses up to the first 10 bytes of the asset as an integer. Any failure, such as a missing
     * asset or a trailing newline after the digits, leaves the channel at 0.
     */
    private static int readChannel(Context context) {
        int channel = 0;
        InputStream in = null;
        try {
            in = context.getAssets().open("channel");
            byte[] channelBytes = new byte[10];
            int readLeng = in.read(channelBytes);
            channel = Integer.valueOf(new String(channelBytes, 0, readLeng));
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channel;
    }
}
