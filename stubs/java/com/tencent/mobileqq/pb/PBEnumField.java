// Stand-in for the PB-micro protobuf runtime (com.tencent.mobileqq.pb), written from the app's calls:
// fields carry their tag; a() reads and a(x) writes a value, as the callers use them.
package com.tencent.mobileqq.pb;

public class PBEnumField extends PBUInt32Field {
    public PBEnumField(int tag) {
        super(tag);
    }
}
