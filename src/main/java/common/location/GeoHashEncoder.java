/*
 * Encodes a latitude and longitude pair as a geohash string. It halves the longitude and latitude
 * ranges in turn and records each choice as one bit. Each group of five bits then becomes one
 * character of the base-32 alphabet, until precision characters are built.
 */
package common.location;

import java.util.HashMap;
import java.util.Map;

public class GeoHashEncoder {
    // 用于生成geohash的字符集合
    private static char[] base32Chars =
            new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                    'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'm',
                    'n', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
                    'y', 'z'};

    // 将字符转换为索引位置的映射
    private static final Map<Character, Integer> charIndex;

    //设置geohash的精度
    private static int precision = 10;

    //构造字符索引位置映射
    static {
        charIndex = new HashMap<>();
        for (int i = 0, len = base32Chars.length; i < len; i++) {
            charIndex.put(base32Chars[i], i);
        }
    }

    //定义用于生成geohash的5个bits的位置信息
    private static int[] bitMasks = new int[]{16, 8, 4, 2, 1};

    /**
     * 将经纬度对应到一个字符串系统
     *
     * @param lat 纬度
     * @param lng 经度
     * @return 一个由precision个字符组成的字符串，每个字符表示每5个比特
     */
    public static String encode(double lat, double lng) {
        // 设置纬度的范围的双元素数组
        double[] latRange = new double[]{-90.0, 90.0};
        // 设置经度的范围的双元素数组
        double[] lngRange = new double[]{-180.0, 180.0};
        //用于存储最后的标识字符串
        StringBuilder sb = new StringBuilder();
        /*
         *利用二分法交替细分经度/纬度范围
         */
        for (int i = 0, type = 1, index = 0; sb.length() < precision; ) {
            //type为1时处理经度，为0时处理纬度
            if (type == 1) {
                double average = (lngRange[0] + lngRange[1]) / 2;
                // A value exactly on the midpoint goes to the lower half because the test is
                // strict. An input above the range takes the upper half every time, and one below
                // it takes the lower half.
                if (lng > average) {
                    i |= bitMasks[index];
                    lngRange[0] = average;
                } else {
                    lngRange[1] = average;
                }

            } else {
                double average = (latRange[0] + latRange[1]) / 2;
                if (lat > average) {
                    i |= bitMasks[index];
                    latRange[0] = average;
                } else {
                    latRange[1] = average;
                }
            }
            /*
             *通过异或使得type在1/0之间切换，先处理经度，再处理纬度
             */
            type = type ^ 1;
            if (index < 4) {
                index++;
            } else {
                // Example for lat 39.9, lng 116.4: the bits are 1,1,1,0,0 (lng>0, lat>0, lng>90,
                // lat≤45, lng≤135), so i is 28 and the first character is 'w'. type keeps
                // alternating across characters, so 10 characters use 25 longitude bits and 25
                // latitude bits.
                sb.append(base32Chars[i]);
                i = 0;
                index = 0;
            }
        }
        return sb.toString();
    }
}
