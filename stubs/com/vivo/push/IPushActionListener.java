// Stand-in for the vivo push SDK (com.vivo.push): push is not rebuilt; nothing registers and there is no registration id.
package com.vivo.push;

public interface IPushActionListener {
    /** 0 is success. */
    void onStateChanged(int state);
}
