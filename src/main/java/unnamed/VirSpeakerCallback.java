/*
 * Binder interface that carries two calls across processes: an earphone status update with two
 * ints and an optional parcelable info, and a call with two strings and a long. Callers get an
 * implementation through Stub.asInterface. In another process that is a Proxy, which writes the
 * arguments into a Parcel and calls transact. On the receiving side, Stub.onTransact reads them
 * back in the same order and calls the abstract method. Both ends must agree on the descriptor,
 * the transaction codes and the field order, or the reads go out of step.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.xiaoweitest.EarPhoneInfoInBle;

/**
 * 虚拟音箱进程回调主进程的跨进程接口（耳机状态、音乐App授权结果）。
 */
public interface VirSpeakerCallback extends IInterface {

    void onEarphoStatUpdate(int earStat, int earPid, EarPhoneInfoInBle binderInfo) throws RemoteException;

    void requestAuthCallback(String openId, String accessToken, long expires) throws RemoteException;

    abstract class Stub extends Binder implements VirSpeakerCallback {
        /**
         * Written as the interface token by the Proxy and checked by enforceInterface, so a parcel
         * meant for another interface is rejected; it is also the answer to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "unnamed.VirSpeakerCallback";
        /**
         * Codes start at FIRST_CALL_TRANSACTION. onTransact and the Proxy pick the method by these
         * values, so they must stay distinct and identical on both ends.
         */
        static final int TRANSACTION_onEarphoStatUpdate = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_requestAuthCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VirSpeakerCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process queryLocalInterface returns the Stub itself, so calls run
            // directly without parceling; otherwise a Proxy wraps the remote binder.
            if (local instanceof VirSpeakerCallback) return (VirSpeakerCallback) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onEarphoStatUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    int stat = data.readInt();
                    int pid = data.readInt();
                    // A leading int of 0 marks a null info, matching the 1 or 0 flag the Proxy
                    // writes before the parcelable.
                    EarPhoneInfoInBle info = data.readInt() != 0 ? EarPhoneInfoInBle.CREATOR.createFromParcel(data) : null;
                    onEarphoStatUpdate(stat, pid, info);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestAuthCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order openId, accessToken, expires, which must
                    // match the Proxy's writes.
                    requestAuthCallback(data.readString(), data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements VirSpeakerCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onEarphoStatUpdate(int earStat, int earPid, EarPhoneInfoInBle binderInfo) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // throws.
                Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(earStat);
                    data.writeInt(earPid);
                    if (binderInfo != null) {
                        data.writeInt(1);
                        binderInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a blocking two-way call; readException rethrows an
                    // exception the remote side wrote into the reply.
                    remote.transact(TRANSACTION_onEarphoStatUpdate, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestAuthCallback(String openId, String accessToken, long expires) throws RemoteException {
                Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(openId);
                    data.writeString(accessToken);
                    data.writeLong(expires);
                    remote.transact(TRANSACTION_requestAuthCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
