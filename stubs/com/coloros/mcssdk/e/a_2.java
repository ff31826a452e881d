// Stand-in for the OPPO push SDK (com.coloros.mcssdk): push is not rebuilt; the device never supports it, nothing registers.
// an app message; a() is its content.
package com.coloros.mcssdk.e;

public class a_2 {
    private String content;

    public String a() {
        return content;
    }

    @Override
    public String toString() {
        return "a_2{content=" + content + "}";
    }
}
