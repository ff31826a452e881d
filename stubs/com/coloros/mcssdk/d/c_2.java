// Stand-in for the OPPO push SDK (com.coloros.mcssdk): push is not rebuilt; the device never supports it, nothing registers.
// The SDK's callback: a(code, id) registered, a(code) unregistered, b(code, results) aliases set,
// a(code, status) push status.
package com.coloros.mcssdk.d;

import com.coloros.mcssdk.e.e_2;

import java.util.List;

public interface c_2 {
    void a(int responseCode, String registerId);

    void a(int responseCode);

    void b(int responseCode, List<e_2> results);

    void a(int responseCode, int status);
}
