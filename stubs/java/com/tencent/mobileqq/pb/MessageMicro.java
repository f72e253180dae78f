// Stand-in for the PB-micro protobuf runtime (com.tencent.mobileqq.pb), written from the app's calls:
// fields carry their tag; a() reads and a(x) writes a value, as the callers use them.
package com.tencent.mobileqq.pb;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A protobuf message whose fields are its public PBField members (sub-messages are fields too).
 * Encodes with the protobuf wire format.
 */
public abstract class MessageMicro<T extends MessageMicro<T>> extends PBField {

    protected MessageMicro() {
        this(0);
    }

    protected MessageMicro(int tag) {
        super(tag);
    }

    /** Set explicitly, or when any of its fields is set. */
    @Override
    public boolean has() {
        if (hasFlag) {
            return true;
        }
        for (PBField f : fields()) {
            if (f.has()) {
                return true;
            }
        }
        return false;
    }

    private List<PBField> fields() {
        List<PBField> list = new ArrayList<>();
        for (Field f : getClass().getFields()) {
            if (PBField.class.isAssignableFrom(f.getType())) {
                try {
                    list.add((PBField) f.get(this));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return list;
    }

    public final byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeFields(out);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public final T mergeFrom(byte[] data) throws InvalidProtocolBufferMicroException {
        if (data == null) {
            throw new InvalidProtocolBufferMicroException("null data");
        }
        readFields(new Reader(data, 0, data.length));
        return (T) this;
    }

    private void writeFields(ByteArrayOutputStream out) {
        // Fields are written in the order getFields returns them, which the JDK leaves
        // unspecified, rather than sorted by tag as protobuf encoders write them; protobuf readers
        // accept either order.
        for (PBField f : fields()) {
            if (f.has()) {
                writeVarint(out, ((long) f.tag << 3) | f.wireType());
                f.writeValue(out);
            }
        }
    }

    private void readFields(Reader in) throws InvalidProtocolBufferMicroException {
        List<PBField> fields = fields();
        while (!in.atEnd()) {
            long key = in.varint();
            int tag = (int) (key >>> 3);
            int wire = (int) (key & 7);
            PBField target = null;
            for (PBField f : fields) {
                if (f.tag == tag && f.wireType() == wire) {
                    target = f;
                }
            }
            if (target != null) {
                target.readValue(in);
                target.hasFlag = true;
            } else if (wire == 0) {
                in.varint();
            } else if (wire == 2) {
                in.bytes();
            } else if (wire == 1 || wire == 5) {
                in.skip(wire == 1 ? 8 : 4);
            } else {
                // Wire types 3 and 4 (groups) end parsing here with an exception, while standard
                // protobuf readers skip unknown group fields and go on.
                throw new InvalidProtocolBufferMicroException("bad wire type " + wire);
            }
        }
    }

    int wireType() {
        return 2;
    }

    void writeValue(ByteArrayOutputStream out) {
        writeBytes(out, toByteArray());
    }

    void readValue(Reader in) throws InvalidProtocolBufferMicroException {
        byte[] b = in.bytes();
        readFields(new Reader(b, 0, b.length));
    }

    static void writeVarint(ByteArrayOutputStream out, long v) {
        while ((v & ~0x7FL) != 0) {
            out.write((int) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        out.write((int) v);
    }

    static void writeBytes(ByteArrayOutputStream out, byte[] b) {
        writeVarint(out, b.length);
        out.write(b, 0, b.length);
    }

    static final class Reader {
        private final byte[] buf;
        private int pos;
        private final int end;

        Reader(byte[] buf, int pos, int end) {
            this.buf = buf;
            this.pos = pos;
            this.end = end;
        }

        boolean atEnd() {
            return pos >= end;
        }

        long varint() throws InvalidProtocolBufferMicroException {
            long v = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= end) {
                    throw new InvalidProtocolBufferMicroException("truncated varint");
                }
                int b = buf[pos++] & 0xFF;
                v |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return v;
                }
            }
            throw new InvalidProtocolBufferMicroException("malformed varint");
        }

        byte[] bytes() throws InvalidProtocolBufferMicroException {
            long len = varint();
            if (len < 0 || pos + len > end) {
                throw new InvalidProtocolBufferMicroException("truncated field");
            }
            byte[] b = new byte[(int) len];
            System.arraycopy(buf, pos, b, 0, (int) len);
            pos += (int) len;
            return b;
        }

        void skip(int n) throws InvalidProtocolBufferMicroException {
            if (pos + n > end) {
                throw new InvalidProtocolBufferMicroException("truncated field");
            }
            pos += n;
        }
    }
}
