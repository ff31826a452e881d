/*
 * Holder for the token a push channel returns on registration.
 */
package com.torvedor.pushlib.model;

/**
 * 推送注册得到的 token.
 */
public class PushToken {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
