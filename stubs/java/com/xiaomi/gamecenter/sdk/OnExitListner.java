/*
 * Stand-in for the Xiaomi game-center SDK's exit listener. Written from MainActivity.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner
{
    void onExit(int code);
}
