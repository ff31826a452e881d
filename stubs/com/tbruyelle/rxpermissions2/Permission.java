// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): the answer for one permission (or for
// several, combined). b_4: granted; c: the app should show why it asks.
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    public final boolean b_4;
    public final boolean c;

    public Permission(String name, boolean granted, boolean shouldShowRationale) {
        this.name = name;
        this.b_4 = granted;
        this.c = shouldShowRationale;
    }
}
