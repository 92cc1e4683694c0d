/*
 * Stand-in for the MSA OAID SDK's result listener. Written from BaseActivity.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener
{
    void onSupport(IdSupplier idSupplier);
}
