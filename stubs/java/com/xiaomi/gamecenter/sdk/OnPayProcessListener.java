/*
 * Stand-in for the Xiaomi game-center SDK's payment listener. Written from MainActivity.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener
{
    void finishPayProcess(int code);
}
