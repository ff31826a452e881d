/*
 * An item with code, name and remark that sorts by the pinyin of its name. setName computes that
 * pinyin through HanziToPinyinEx, and compareTo compares pinyin ignoring case.
 */
package common.model2;

import cn.velmeria.lmkit.text.HanziToPinyinEx;

public class PinyinItem implements Comparable {

    /**
     * Filled only by setName, so it stays null until setName has been called.
     */
    private String pinyin;
    /**
     * Package-private defaults, so code in this package can assign them directly, which skips the
     * pinyin update that setName does.
     */
    String code   = "";
    String name   = "";
    String remark = "";
    int    sortIndex = 0;

    @Override
    public int compareTo(Object another) {
        return compareByPinyin((PinyinItem) another);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Recomputed on each rename, so ordering follows the current name.
        pinyin = HanziToPinyinEx.getInstance().getPinyin(name);
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSortIndex(int index) {
        sortIndex = index;
    }

    public String getPinyin() {
        return pinyin;
    }

    @Override
    public String toString() {
        return String.format("name=%s,code=%s", name, code);
    }

    /**
     * Case-insensitive string order, e.g. "abc" sorts before "ABD".
     */
    public int compareByPinyin(PinyinItem another) {
        return pinyin.compareToIgnoreCase(another.getPinyin());
    }
}
