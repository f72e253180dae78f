// Stand-in for the PB-micro protobuf runtime (com.tencent.mobileqq.pb), written from the app's calls:
// fields carry their tag; a() reads and a(x) writes a value, as the callers use them.
package com.tencent.mobileqq.pb;

import java.io.ByteArrayOutputStream;

public class PBUInt32Field extends PBField {
    private int value;

    public PBUInt32Field(int tag) {
        super(tag);
    }

    public int a() {
        return value;
    }

    public void a(int v) {
        value = v;
        hasFlag = true;
    }

    int wireType() {
        return 0;
    }

    void writeValue(ByteArrayOutputStream out) {
        MessageMicro.writeVarint(out, value & 0xFFFFFFFFL);
    }

    void readValue(MessageMicro.Reader in) throws InvalidProtocolBufferMicroException {
        value = (int) in.varint();
    }
}
