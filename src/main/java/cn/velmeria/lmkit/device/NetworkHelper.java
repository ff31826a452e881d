/*
 * Wraps ConnectivityManager and WifiManager for connection checks, Wi-Fi locks and gateway lookup,
 * and plain java.net calls for address lookup and reachability probes. The state checks all read
 * the single active NetworkInfo through getActiveNetworkInfo. The lookup and probe methods do
 * blocking network I/O and fold every failure into null, 0 or false.
 */
package cn.velmeria.lmkit.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.util.Collections;

import cn.velmeria.lmkit.R;

/**
 * 网络状态与网络诊断工具.
 */
public class NetworkHelper {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // The application context is used so that a system service obtained here does not hold on
        // to an Activity.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * @return 是否已连上网络
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A null active network, as in airplane mode, counts as not connected. isConnected needs a
        // connection that is already established, while isAvailable below also accepts one that is
        // still connecting.
        return info != null && info.isConnected();
    }

    /**
     * @return 是否有可用网络 (已连上或正在连接)
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 网络不可用时提示.
     *
     * @return 网络是否不可用
     */
    public static boolean showNetworkUnavailableIfNeed(Context context) {
        // Returns true only when the toast was shown, so a caller can write "if
        // (showNetworkUnavailableIfNeed(ctx)) return;".
        if (isAvailable(context)) {
            return false;
        }
        Toast.makeText(context.getApplicationContext(), R.string.common_network_unavailable, Toast.LENGTH_SHORT).show();
        return true;
    }

    public static WifiManager.WifiLock acquireWifiLock(Context context, String tag) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        // The lock is acquired before it is returned. The caller owns it and must pass it to
        // releaseWifiLock.
        WifiManager.WifiLock lock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, tag);
        lock.acquire();
        return lock;
    }

    public static void releaseWifiLock(WifiManager.WifiLock lock) {
        // The isHeld check means a null lock, or one already released, is skipped instead of
        // calling release again.
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }

    /**
     * @return 本机 IPv4 地址, 没有时为 null
     */
    public static String getLocalIp() {
        try {
            // Returns the first non-loopback IPv4 address, in whatever order the interfaces are
            // enumerated, so it can belong to any active interface. If getNetworkInterfaces
            // returns null, Collections.list throws, and the catch turns that into a null result.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * @return wifi 网关地址
     */
    public static String getGatewayAddr(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || wifiManager.getDhcpInfo() == null) {
            return null;
        }
        int gateway = wifiManager.getDhcpInfo().gateway;
        // DhcpInfo stores the first octet in the lowest byte. For example, 0x0101A8C0 becomes
        // 192.168.1.1. With no Wi-Fi lease the value is 0 and the result is 0.0.0.0.
        return (gateway & 0xFF) + "." + ((gateway >> 8) & 0xFF) + "." + ((gateway >> 16) & 0xFF) + "." + ((gateway >> 24) & 0xFF);
    }

    public static String host2ip(String host) {
        try {
            // May do a blocking DNS lookup, so this should not run on the main thread.
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return 主机的 IPv4 地址, 按网络字节序 (第一段在最低位) 组成的数, 解析失败时为 0
     */
    public static long host2iplong(String host) {
        try {
            byte[] bytes = InetAddress.getByName(host).getAddress();
            // An IPv6 result has 16 bytes, so it returns 0, the same value as a failed lookup.
            if (bytes.length != 4) {
                return 0;
            }
            return (bytes[0] & 0xFFL) | ((bytes[1] & 0xFFL) << 8) | ((bytes[2] & 0xFFL) << 16) | ((bytes[3] & 0xFFL) << 24);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * @return http 地址能否访问
     */
    public static boolean checkhttp(String url) {
        HttpURLConnection connection = null;
        try {
            // A URL that is not http or https fails the cast, and a malformed URL throws; the
            // catch turns both into false.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Any real status code counts as reachable, including 404 or 500. getResponseCode
            // returns -1 only when the response is not valid HTTP. Connect and read are each
            // limited to 5 seconds.
            return connection.getResponseCode() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * @return 能否连上 host:port
     */
    public static boolean telnet(String host, int port) {
        // Building the InetSocketAddress resolves the host. try-with-resources closes the socket
        // on every path, and an unresolvable host, a bad port or a 5-second timeout all give
        // false.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 5000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
