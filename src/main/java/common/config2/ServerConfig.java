/*
 * Fetches client configuration from the server and keeps it through a pluggable ServerConfigStore,
 * which initProvider sets to the shared-preferences store. loadConfig uses a stored TTL and
 * last-update time to decide whether to skip the request. When it does not skip, fetchServerConfig
 * sends one blocking HTTP request and passes a map of codes to values to a ConfigResultCallback.
 * The callback built in fetchConfigIfExpired writes the returned values back through
 * ConfigKey.setRemoteValue and reports to a ConfigRefreshListener. Http.getJson returns its result
 * directly, so the request and every callback run on the thread that called loadConfig.
 */
package common.config2;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;

import common.ApiUrls;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facade for server-side configuration.
 * Responsible for fetching config values from server and storing it.
 */
public class ServerConfig {
    /**
     * Null until initProvider runs, and getProvider returns it unchecked, so initProvider must be
     * called first.
     */
    private static ServerConfigStore provider;

    /**
     * Storage for config values keyed by numeric id, with strings in and out.
     */
    public interface ServerConfigStore {
        String getValue(int id, String defaultValue);
        void setValue(int id, String newValue);
    }

    public static ServerConfigStore getProvider() {
        return provider;
    }

    public static void initProvider() {
        provider = new SharedPrefsConfigStore();
    }

    /**
     * success is false both when a fresh cached config is kept and when the request fails, so
     * false alone does not mean an error.
     */
    public interface ConfigRefreshListener {
        void onRefreshed(boolean success);
    }

    /**
     * With allowCachedResults false, the TTL is ignored and a request is always sent.
     */
    public static void loadConfig(boolean allowCachedResults, ConfigRefreshListener configRefreshListener) {
        fetchConfigIfExpired(allowCachedResults, configRefreshListener);
    }

    private static void fetchConfigIfExpired(boolean cachedConfigAllowed, ConfigRefreshListener listener) {
        long now = System.currentTimeMillis();
        boolean fetchRemote = false;

        //检查本地配置数值是否过时, 设置fetchRemote旗标
        if (cachedConfigAllowed) {
            // A TTL of 0, which is also the default when none is stored, turns caching off, so
            // every call fetches.
            int ttl = ConfigKey.getInt(ConfigKey.TTL, 0);
            if (ttl == 0) {
                fetchRemote = true;
            } else {
                long lut;
                try {
                    // A missing or unparsable last-update time counts as 0, which makes the cache
                    // look expired.
                    lut = Long.parseLong(ConfigKey.getString(ConfigKey.LUT, "0"));
                } catch (NumberFormatException e) {
                    lut = 0;
                }
                // The TTL is in seconds and the last-update time in milliseconds: with ttl 600 and
                // lut 1,000,000 the cache stays fresh until now reaches 1,600,000.
                if (lut + ttl * 1000 <= now) {
                    fetchRemote = true;
                } else if (listener != null) {
                    listener.onRefreshed(false);
                }
            }
        } else {
            fetchRemote = true;
        }

        //从远端获取配置
        if (fetchRemote) {
            // The timestamp is stored before the request, so a failed fetch still holds off the
            // next one until the TTL passes again.
            ConfigKey.setRemoteValue(ConfigKey.LUT, now);
            fetchServerConfig(ConfigKey.ALL, new ConfigResultCallback() {
                @Override
                public void onResult(boolean result, ConfigKey configKey, Map<ConfigKey, String> keyResultMap) {
                    if (result) {
                        if (configKey.equals(ConfigKey.ALL)) {
                            for (ConfigKey key : keyResultMap.keySet()) {
                                ConfigKey.setRemoteValue(key, keyResultMap.get(key));
                            }
                        } else if (configKey.equals(ConfigKey.TOKEN)) {
                            // For a TOKEN fetch, a changed token first triggers a full ALL refresh
                            // through this same callback, which also notifies the listener, and
                            // only after that is the new token stored.
                            String oldToken = ConfigKey.getString(configKey, "");
                            if (!oldToken.equals(keyResultMap.get(configKey))) {
                                ServerConfig.fetchServerConfig(ConfigKey.ALL, this);
                                ConfigKey.setRemoteValue(ConfigKey.TOKEN, keyResultMap.get(configKey));
                            }
                        }
                        if (listener != null) {
                            listener.onRefreshed(true);
                        }
                    } else if (listener != null) {
                        listener.onRefreshed(false);
                    }
                }
            });
        }
    }

    public interface ConfigResultCallback {
        void onResult(boolean result, ConfigKey configKey, Map<ConfigKey, String> keyResultMap);
    }

    /**
     * The request runs synchronously, and the callback gets the requested key echoed back before
     * this method returns.
     */
    public static void fetchServerConfig(ConfigKey configKey, ConfigResultCallback callback) {
        AppLogger.e("A/robin", "getServerConfig start");
        AppLogger.printCallStatck("A/robin");
        JSONObject rootJson;
        JSONObject result;
        String URL = ApiUrls.getWsUrl() + "/config/common_client_config_list?json=";
        try {
            rootJson = new JSONObject();
            rootJson.put("op_type", 1058);
            rootJson.put("user_id", MasterManager.getMasterId());
            rootJson.put("session_id", MasterManager.getSessionId());
            rootJson.put("authen_key", MasterManager.getMaster().getAuthKey());
            rootJson.put("c_type", 1);

            // The requested key is sent in both task_id and key.
            rootJson.put("task_id", configKey);
            rootJson.put("key", configKey);

            // The whole JSON request is URL-encoded into the json query parameter.
            result = Http.getJson(URL + URLEncoder.encode(rootJson.toString(), "UTF-8"));
            AppLogger.e("A/robin", "getServerConfig result: " + result);
            HttpCounter.increase(1058, result);
            // A nonzero code reports failure with a null map.
            if (result.getInt("code") == 0) {
                // A success always yields a non-null map, which is empty when the list holds no
                // known codes.
                Map<ConfigKey, String> keyResultMap = new HashMap<>(0);
                JSONArray jsonArray = result.getJSONArray("list");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        String configCodeString = json.getString("cfg_type");
                        String valueString = json.getString("cfg_value");
                        // Entries whose cfg_type is not a defined ConfigKey code are dropped, and
                        // a repeated code keeps its last value. A non-numeric code throws and
                        // turns the whole response into a failure.
                        if (ConfigKey.isDefined(Integer.parseInt(configCodeString))) {
                            keyResultMap.put(ConfigKey.fromCode(Integer.parseInt(configCodeString)), valueString);
                        }
                    }
                }
                if (callback != null) {
                    callback.onResult(true, configKey, keyResultMap);

                }
            } else if (callback != null) {
                callback.onResult(false, configKey, null);
            }
        } catch (Exception e) {
            // Any exception, such as a malformed entry or an encoding error, is reported as
            // onResult(false, configKey, null).
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(false, configKey, null);
            }
        }
    }
}
