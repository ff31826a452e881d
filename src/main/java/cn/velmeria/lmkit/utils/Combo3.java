/*
 * Adds a third value to the two-value holder; it is also set only in the constructor.
 */
package cn.velmeria.lmkit.utils;

/**
 * 三个值的组合.
 */
public class Combo3<V1, V2, V3> extends Combo2<V1, V2> {

    private V3 v3;

    public Combo3(V1 v1, V2 v2, V3 v3) {
        super(v1, v2);
        this.v3 = v3;
    }

    public V3 getV3() {
        return v3;
    }
}
