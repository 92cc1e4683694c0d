/*
 * Stand-in for the MSA OAID SDK's identifier supplier. Written from BaseActivity.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier
{
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
