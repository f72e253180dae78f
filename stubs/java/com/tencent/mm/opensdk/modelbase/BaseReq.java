// Stand-in for the WeChat open SDK (outside SDK; WeChat sign-in service): called members only.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
