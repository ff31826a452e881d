// Stand-in for Baidu mobile statistics (com.baidu.mobstat): statistics are not rebuilt; the calls run and nothing is recorded or sent.
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START
}
