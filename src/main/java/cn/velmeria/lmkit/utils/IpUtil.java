/*
 * Converts IPv4 addresses between dotted strings and unsigned 32-bit values held in a long, with
 * the first octet in the lowest byte. It also resolves host names through InetAddress, pads octets
 * to three digits and runs a system ping. ipToLong chains ipToBytesByInet into bytesToLong, and
 * getIpAddressByDomainName passes a resolved address to ipToLong, so a failure anywhere on that
 * path yields 0. All methods are static and share no state.
 */
package cn.velmeria.lmkit.utils;

import cn.velmeria.lmkit.debug.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class IpUtil {

    /**
     * long型数字转为ip地址
     *
     * @param ipLong 数字变量
     * @return 低字节在前的点分ip地址
     */
    public static String longToIp(long ipLong) {
        StringBuilder ip = new StringBuilder();
        ip.append(ipLong & 0xFF).append(".");
        ip.append((ipLong >> 8) & 0xFF).append(".");
        ip.append((ipLong >> 16) & 0xFF).append(".");
        ip.append((ipLong >> 24) & 0xFF);
        return ip.toString();
    }

    /**
     * ip地址转为long型数字，失败时返回0
     *
     * @param strIp
     *            ip变量
     */
    public static long ipToLong(String strIp) {
        try {
            // A failed lookup returns a null array, which makes bytesToLong throw; the catch below
            // then returns 0.
            long retLong = bytesToLong(ipToBytesByInet(strIp));
            return retLong;
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static byte[] ipToBytesByInet(String ipAddressStr) {

        try {
            return InetAddress.getByName(ipAddressStr).getAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public static long bytesToLong(byte[] data) {
        int byte0 = 0x000000ff & (data[0]);
        int byte1 = 0x00ff00 & (data[1] << 8);
        int byte2 = 0xff0000 & (data[2] << 16);
        int byte3 = 0xff000000 & (data[3] << 24);
        int result = byte0 | byte1 | byte2 | byte3;
        // When the fourth byte is 128 or more the int is negative. Clearing bit 31 and then OR-ing
        // 0x80000000L keeps the value a positive long in the range 0 to 4294967295.
        long ipValue = result & 0x7FFFFFFF;
        if (result < 0) {
            ipValue |= 0x80000000l;
        }
        return ipValue;

    }

    /**
     * 通过域名获取ip地址
     *
     * @param domain
     *            域名
     */
    public static long getIpAddressByDomainName(String domain) {
        long ip=0;
        // A null or empty name skips the lookup and returns 0.
        if (domain != null && !domain.equals("")) {
            try {
                ip = ipToLong(InetAddress.getByName(domain).getHostAddress());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ip;
    }


    /**
     * 将每一段都补齐为三位并拼接  121.199.1.198 121199001198
     *
     * @return ipAddress
     */
    public static String ipAddressToAll(String ipAddress) {
        String[] ips = ipAddress.split("\\.");
        StringBuilder ipAddressBui = new StringBuilder("");
        for (int i = 0; i < ips.length; i++) {
            // Segments of three or more characters are appended unchanged, so "1.22.333" gives
            // "001022333".
            if (ips[i].length() == 1) {
                ipAddressBui.append("00" + ips[i]);
            } else if (ips[i].length() == 2) {
                ipAddressBui.append("0" + ips[i]);
            } else {
                ipAddressBui.append(ips[i]);
            }
        }
        return ipAddressBui.toString();
    }

    /**
     * ping命令获取网络状态
     */
    public static String ping(String ipAddress) {
        Process process = null;
        String result = "";
        try {
            // Sends three probes (-c 3) with 100 passed to -w. waitFor blocks until ping exits,
            // and only then is stdout read.
            String[] commandLine = {"ping", "-c", "3", "-w", "100", String.valueOf(ipAddress)};
            AppLogger.e("start ping " + ipAddress);
            process = Runtime.getRuntime().exec(commandLine);
            int status = process.waitFor();
            AppLogger.e("ping " + ipAddress + " status = " + status);
            InputStream input = process.getInputStream();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(input));
            StringBuilder resultBui = new StringBuilder();
            // The result is "success" or "failed", a newline, every output line joined with no
            // separator, then a newline. If an exception is caught, it stays the empty string.
            result = status == 0 ? "success" : "failed";
            resultBui.append(result);
            resultBui.append("\n");
            String params;
            while ((params = in.readLine()) != null) {
                resultBui.append(params);
            }
            resultBui.append("\n");
            result = resultBui.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }
}
