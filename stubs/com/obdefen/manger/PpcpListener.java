// Stand-in for the listener type of the native PPCP client library (not available here): the
// client hands each server message to it through CallbackInterface.OnRecvData.
package com.obdefen.manger;

public interface PpcpListener {
    boolean onRecvData(int code, String method, String data);
}
