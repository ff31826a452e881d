/*
 * Holds the name, resource path, package and suffix of one skin, and answers whether that skin
 * loads its resources from an external path and package or is the built-in default.
 */
package cn.velmeria.common.torvedor.ui.skin;

import android.text.TextUtils;

/**
 * 描述：当使用资源映射的时候使用的数据参数封装
 */
public class SkinDecripter {
    /**
     * 名字
     */
    String mName;

    /**
     * 路径
     */
    String mResPath;

    /**
     * 包名
     */
    String mResPkg;
    /**
     * 资源后缀
     */
    String mResSuffix;

    public final static String DEFAULT_SKIN_NAME = "default";

    /**
     * Starts as the default skin with empty strings, so isFromApk is false and isDefault is true.
     */
    public SkinDecripter() {
        this.mName = DEFAULT_SKIN_NAME;
        this.mResPath = "";
        this.mResPkg = "";
        this.mResSuffix = "";
    }

    public SkinDecripter(String mName, String mResPath, String mResPkg, String mResSuffix) {
        this.mName = mName;
        this.mResPath = mResPath;
        this.mResPkg = mResPkg;
        this.mResSuffix = mResSuffix;
    }

    public String getName() {
        return mName;
    }

    public String getResPath() {
        return mResPath;
    }

    public String getResPkg() {
        return mResPkg;
    }

    public String getResSuffix() {
        return mResSuffix;
    }

    /**
     * Both path and package must be non-empty; null or "" in either gives false.
     */
    public boolean isFromApk() {
        return !TextUtils.isEmpty(mResPath) && !TextUtils.isEmpty(mResPkg);
    }

    public boolean isDefault() {
        // The match ignores case, so a skin named "Default" also counts.
        if (mName.equalsIgnoreCase(DEFAULT_SKIN_NAME)) {
            return true;
        }
        return false;
    }
}
