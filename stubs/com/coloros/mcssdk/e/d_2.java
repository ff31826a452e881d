// Stand-in for the OPPO push SDK (com.coloros.mcssdk): push is not rebuilt; the device never supports it, nothing registers.
// a data message; a() is its content.
package com.coloros.mcssdk.e;

public class d_2 {
    private String content;

    public String a() {
        return content;
    }

    @Override
    public String toString() {
        return "d_2{content=" + content + "}";
    }
}
