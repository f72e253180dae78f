// Stand-in for the PB-micro protobuf runtime (com.tencent.mobileqq.pb), written from the app's calls:
// fields carry their tag; a() reads and a(x) writes a value, as the callers use them.
package com.tencent.mobileqq.pb;

import java.io.ByteArrayOutputStream;

/** A message field with its tag; has() tells whether it was set or read. */
public abstract class PBField {
    final int tag;
    boolean hasFlag;

    protected PBField(int tag) {
        this.tag = tag;
    }

    public boolean has() {
        return hasFlag;
    }

    public void setHasFlag(boolean has) {
        hasFlag = has;
    }

    /** Wire type: 0 varint, 2 length-delimited. */
    abstract int wireType();

    abstract void writeValue(ByteArrayOutputStream out);

    abstract void readValue(MessageMicro.Reader in) throws InvalidProtocolBufferMicroException;
}
