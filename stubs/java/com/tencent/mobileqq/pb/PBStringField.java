// Stand-in for the PB-micro protobuf runtime (com.tencent.mobileqq.pb), written from the app's calls:
// fields carry their tag; a() reads and a(x) writes a value, as the callers use them.
package com.tencent.mobileqq.pb;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class PBStringField extends PBField {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private String value = "";

    public PBStringField(int tag) {
        super(tag);
    }

    public String a() {
        return value;
    }

    public void a(String v) {
        value = v == null ? "" : v;
        hasFlag = true;
    }

    int wireType() {
        return 2;
    }

    void writeValue(ByteArrayOutputStream out) {
        MessageMicro.writeBytes(out, value.getBytes(UTF8));
    }

    void readValue(MessageMicro.Reader in) throws InvalidProtocolBufferMicroException {
        value = new String(in.bytes(), UTF8);
    }
}
