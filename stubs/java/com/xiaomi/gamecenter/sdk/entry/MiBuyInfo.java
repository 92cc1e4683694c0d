/*
 * Stand-in for the Xiaomi game-center SDK's order. Written from MainActivity.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo
{
    private String cpOrderId;
    private String productCode;
    private int count;
    private String cpUserInfo;

    public void setCpOrderId(String cpOrderId)
    {
        this.cpOrderId = cpOrderId;
    }

    public void setProductCode(String productCode)
    {
        this.productCode = productCode;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setCpUserInfo(String cpUserInfo)
    {
        this.cpUserInfo = cpUserInfo;
    }

    @Override
    public String toString()
    {
        return "MiBuyInfo{order=" + cpOrderId + ", product=" + productCode + ", count=" + count + ", user=" + cpUserInfo + "}";
    }
}
