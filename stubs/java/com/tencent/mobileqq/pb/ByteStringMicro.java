// Stand-in for the PB-micro protobuf runtime (com.tencent.mobileqq.pb), written from the app's calls:
// fields carry their tag; a() reads and a(x) writes a value, as the callers use them.
package com.tencent.mobileqq.pb;

import java.util.Arrays;

public final class ByteStringMicro {
    public static final ByteStringMicro EMPTY = new ByteStringMicro(new byte[0]);
    private final byte[] bytes;

    private ByteStringMicro(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteStringMicro copyFrom(byte[] bytes) {
        return new ByteStringMicro(bytes == null ? new byte[0] : Arrays.copyOf(bytes, bytes.length));
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, bytes.length);
    }

    public int size() {
        return bytes.length;
    }
}
