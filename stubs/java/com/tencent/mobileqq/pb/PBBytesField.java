// Stand-in for the PB-micro protobuf runtime (com.tencent.mobileqq.pb), written from the app's calls:
// fields carry their tag; a() reads and a(x) writes a value, as the callers use them.
package com.tencent.mobileqq.pb;

import java.io.ByteArrayOutputStream;

public class PBBytesField extends PBField {
    private ByteStringMicro value = ByteStringMicro.EMPTY;

    public PBBytesField(int tag) {
        super(tag);
    }

    public ByteStringMicro a() {
        return value;
    }

    public void a(ByteStringMicro v) {
        value = v == null ? ByteStringMicro.EMPTY : v;
        hasFlag = true;
    }

    int wireType() {
        return 2;
    }

    void writeValue(ByteArrayOutputStream out) {
        MessageMicro.writeBytes(out, value.toByteArray());
    }

    void readValue(MessageMicro.Reader in) throws InvalidProtocolBufferMicroException {
        value = ByteStringMicro.copyFrom(in.bytes());
    }
}
