/*
 * Collects small helpers for strings, lists, maps and Android sparse arrays. Most of them turn
 * null inputs into empty strings, empty lists or null results instead of throwing. The
 * sparse-array index lookups need a non-null array, and the list conversion needs a non-null
 * convertor.
 */
package cn.velmeria.lmkit.utils;

import android.util.LongSparseArray;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 集合与字符串工具.
 */
public class DataUtils {

    /**
     * 列表元素转换.
     */
    public interface IListConvertor<T, R> {
        R onItemConvert(T item);
    }

    public static String ensureStrNonNull(String str) {
        return str == null ? "" : str;
    }

    /**
     * @return str 为空时返回 defaultStr
     */
    public static String checkStr(String str, String defaultStr) {
        return str == null || str.isEmpty() ? defaultStr : str;
    }

    public static <T, R> List<R> convertListByItemValue(Collection<T> list, IListConvertor<T, R> convertor) {
        List<R> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (T item : list) {
            // The convertor is called once per item in iteration order, and its result, null
            // included, is stored at the same position.
            result.add(convertor.onItemConvert(item));
        }
        return result;
    }

    public static <T> T getLastOfList(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * @return 值等于 value 的第一个位置, 没有时为 -1
     */
    public static <T> int indexOfSparseArrayValue(SparseArray<T> array, T value) {
        // The returned value is a position usable with valueAt or keyAt, not a key.
        for (int i = 0; i < array.size(); i++) {
            T item = array.valueAt(i);
            // Checking == first lets a null value match a null entry, which equals alone cannot
            // do.
            if (item == value || (item != null && item.equals(value))) {
                return i;
            }
        }
        return -1;
    }

    public static <T> int indexOfSparseArrayValue(LongSparseArray<T> array, T value) {
        // This is the same search as the SparseArray overload, over long keys.
        for (int i = 0; i < array.size(); i++) {
            T item = array.valueAt(i);
            if (item == value || (item != null && item.equals(value))) {
                return i;
            }
        }
        return -1;
    }

    public static <T> boolean isListEqual(List<T> a, List<T> b) {
        // Two nulls, or the same list object, count as equal, while exactly one null does not.
        // Otherwise List.equals compares element by element, so order matters.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }

    public static <K, V> ArrayList<V> mapToValueList(Map<K, V> map) {
        // The result is always a new ArrayList in the map's iteration order, so changing it does
        // not touch the map.
        return map == null ? new ArrayList<V>() : new ArrayList<>(map.values());
    }

    public static <T> List<T> valueListAtSparseArray(SparseArray<T> array) {
        List<T> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                // Values are taken by index, which follows the array's ascending key order.
                list.add(array.valueAt(i));
            }
        }
        return list;
    }
}
