// Stand-in for the Qimei SDK's identifier value (outside SDK: device identifier).
package com.tencent.qimei.sdk;

public class Qimei {
    private final String qimei16;

    public Qimei(String qimei16) {
        this.qimei16 = qimei16;
    }

    public String getQimei16() {
        return qimei16;
    }
}
