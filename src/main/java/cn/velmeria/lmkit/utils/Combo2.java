/*
 * Holds two values of independent types, which are set only in the constructor and read back
 * through getters.
 */
package cn.velmeria.lmkit.utils;

/**
 * 两个值的组合.
 */
public class Combo2<V1, V2> {

    private V1 v1;
    private V2 v2;

    public Combo2(V1 v1, V2 v2) {
        this.v1 = v1;
        this.v2 = v2;
    }

    public V1 getV1() {
        return v1;
    }

    public V2 getV2() {
        return v2;
    }
}
