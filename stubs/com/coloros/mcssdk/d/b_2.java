// Stand-in for the OPPO push SDK (com.coloros.mcssdk): push is not rebuilt; the device never supports it, nothing registers.
// The callback with every method empty, for callers to override some.
package com.coloros.mcssdk.d;

import com.coloros.mcssdk.e.e_2;

import java.util.List;

public abstract class b_2 implements c_2 {
    @Override
    public void a(int responseCode, String registerId) {
    }

    @Override
    public void a(int responseCode) {
    }

    @Override
    public void b(int responseCode, List<e_2> results) {
    }

    @Override
    public void a(int responseCode, int status) {
    }
}
