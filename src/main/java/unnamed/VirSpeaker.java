/*
 * Cross-process interface with its own Binder plumbing. A caller gets a VirSpeaker from
 * Stub.asInterface, and each method call on the Proxy writes the interface token and its arguments
 * into a Parcel and sends a numbered transaction. On the service side, Stub.onTransact checks the
 * token, reads the arguments in the same order, calls the matching method and writes back an empty
 * exception slot plus any return value. Codes, argument order and the descriptor must match on
 * both sides, or calls reach the wrong method or fail the token check.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 主进程调用虚拟音箱服务（VirSpeakerService）的跨进程接口。
 */
public interface VirSpeaker extends IInterface {

    boolean isTestQQMusicMode() throws RemoteException;

    void setTestQQMusicMode(boolean isOn) throws RemoteException;

    void onWakeupByBtn(boolean byBtn) throws RemoteException;

    void startXWSDK(int type, String appid, String account, String token) throws RemoteException;

    void needKillProcess() throws RemoteException;

    void registerListener(VirSpeakerCallback cb) throws RemoteException;

    void unRegisterListener(VirSpeakerCallback cb) throws RemoteException;

    void deviceReconnect() throws RemoteException;

    void endAudReqLocalVad() throws RemoteException;

    void cancelAudReq() throws RemoteException;

    void earphonePlugIn() throws RemoteException;

    void deleteSppEarphonePluginIn(boolean isUpgraded) throws RemoteException;

    void earphonePlugOff(boolean isReplace) throws RemoteException;

    void startEarphoneOTA(String filePath, int earphoneType) throws RemoteException;

    void cancelOTA() throws RemoteException;

    void setEarphoneKeyFunction(int keyFunction) throws RemoteException;

    String getEarphoneName() throws RemoteException;

    void requestAuth() throws RemoteException;

    /**
     * Service implementations extend this class; the constructor registers the object under
     * DESCRIPTOR so that lookups in the same process find it directly.
     */
    abstract class Stub extends Binder implements VirSpeaker {
        /**
         * The proxy writes this before the arguments, and enforceInterface checks it, throwing
         * SecurityException when the two differ.
         */
        private static final String DESCRIPTOR = "unnamed.VirSpeaker";
        /**
         * Transaction codes 1 to 18 form one contiguous run, and 1 equals
         * IBinder.FIRST_CALL_TRANSACTION. The range check in onTransact assumes REQUEST_AUTH stays
         * the highest code.
         */
        private static final int IS_TEST = 1, SET_TEST = 2, WAKEUP = 3, START_SDK = 4, KILL = 5, REGISTER = 6,
                UNREGISTER = 7, RECONNECT = 8, END_VAD = 9, CANCEL_REQ = 10, PLUG_IN = 11, DELETE_SPP = 12,
                PLUG_OFF = 13, START_OTA = 14, CANCEL_OTA = 15, KEY_FUNC = 16, EAR_NAME = 17, REQUEST_AUTH = 18;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VirSpeaker asInterface(IBinder obj) {
            if (obj == null) return null;
            // In the service's own process this returns the Stub itself, so calls skip Parcel
            // marshalling; otherwise a Proxy wraps the remote binder.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof VirSpeaker) return (VirSpeaker) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's interface query with the descriptor, before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 18 are left to Binder's default handling.
            if (code < IS_TEST || code > REQUEST_AUTH) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Stays null except for IS_TEST, which stores a Boolean, and EAR_NAME, which stores
            // the name or null.
            Object result = null;
            switch (code) {
                case IS_TEST: result = isTestQQMusicMode(); break;
                case SET_TEST: setTestQQMusicMode(data.readInt() != 0); break;
                case WAKEUP: onWakeupByBtn(data.readInt() != 0); break;
                // Reads must follow the proxy's write order: the int first, then appid, account
                // and token.
                case START_SDK: startXWSDK(data.readInt(), data.readString(), data.readString(), data.readString()); break;
                case KILL: needKillProcess(); break;
                // The callback arrives as a binder and is wrapped back into a VirSpeakerCallback
                // for the implementation.
                case REGISTER: registerListener(VirSpeakerCallback.Stub.asInterface(data.readStrongBinder())); break;
                case UNREGISTER: unRegisterListener(VirSpeakerCallback.Stub.asInterface(data.readStrongBinder())); break;
                case RECONNECT: deviceReconnect(); break;
                case END_VAD: endAudReqLocalVad(); break;
                case CANCEL_REQ: cancelAudReq(); break;
                case PLUG_IN: earphonePlugIn(); break;
                case DELETE_SPP: deleteSppEarphonePluginIn(data.readInt() != 0); break;
                case PLUG_OFF: earphonePlugOff(data.readInt() != 0); break;
                case START_OTA: startEarphoneOTA(data.readString(), data.readInt()); break;
                case CANCEL_OTA: cancelOTA(); break;
                case KEY_FUNC: setEarphoneKeyFunction(data.readInt()); break;
                case EAR_NAME: result = getEarphoneName(); break;
                // After the range check, only REQUEST_AUTH (code 18) can reach this branch.
                default: requestAuth(); break;
            }
            // Written before any result, so the proxy's readException finds an empty slot and can
            // then read the value.
            reply.writeNoException();
            if (result instanceof Boolean) {
                reply.writeInt((Boolean) result ? 1 : 0);
            } else if (code == EAR_NAME) {
                reply.writeString((String) result);
            }
            return true;
        }

        private static class Proxy implements VirSpeaker {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Writes the arguments in order, sends the call and returns the reply, or null for none. */
            private Object call(int code, boolean hasResult, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object a : args) {
                        if (a instanceof Integer) data.writeInt((Integer) a);
                        else if (a instanceof Boolean) data.writeInt((Boolean) a ? 1 : 0);
                        else if (a instanceof VirSpeakerCallback) data.writeStrongBinder(((VirSpeakerCallback) a).asBinder());
                        else data.writeString((String) a);
                    }
                    // Flags 0 make this a blocking call that waits for the service's reply; a dead
                    // service process surfaces as a RemoteException.
                    remote.transact(code, data, reply, 0);
                    // Rethrows any exception the service side recorded, before a result is read.
                    reply.readException();
                    if (!hasResult) return null;
                    // Only IS_TEST and EAR_NAME pass hasResult true, so any code other than
                    // IS_TEST that reaches this line is read as a string.
                    return code == IS_TEST ? (Object) (reply.readInt() != 0) : reply.readString();
                } finally {
                    // Runs on every path, including a thrown RemoteException, so both pooled
                    // Parcels go back to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The returned Object is unboxed; call yields a Boolean for IS_TEST.
             */
            @Override public boolean isTestQQMusicMode() throws RemoteException { return (Boolean) call(IS_TEST, true); }

            @Override public void setTestQQMusicMode(boolean isOn) throws RemoteException { call(SET_TEST, false, isOn); }

            @Override public void onWakeupByBtn(boolean byBtn) throws RemoteException { call(WAKEUP, false, byBtn); }

            @Override
            public void startXWSDK(int type, String appid, String account, String token) throws RemoteException {
                call(START_SDK, false, type, appid, account, token);
            }

            @Override public void needKillProcess() throws RemoteException { call(KILL, false); }

            @Override public void registerListener(VirSpeakerCallback cb) throws RemoteException { call(REGISTER, false, cb); }

            @Override public void unRegisterListener(VirSpeakerCallback cb) throws RemoteException { call(UNREGISTER, false, cb); }

            @Override public void deviceReconnect() throws RemoteException { call(RECONNECT, false); }

            @Override public void endAudReqLocalVad() throws RemoteException { call(END_VAD, false); }

            @Override public void cancelAudReq() throws RemoteException { call(CANCEL_REQ, false); }

            @Override public void earphonePlugIn() throws RemoteException { call(PLUG_IN, false); }

            @Override public void deleteSppEarphonePluginIn(boolean isUpgraded) throws RemoteException { call(DELETE_SPP, false, isUpgraded); }

            @Override public void earphonePlugOff(boolean isReplace) throws RemoteException { call(PLUG_OFF, false, isReplace); }

            @Override
            public void startEarphoneOTA(String filePath, int earphoneType) throws RemoteException {
                call(START_OTA, false, filePath, earphoneType);
            }

            @Override public void cancelOTA() throws RemoteException { call(CANCEL_OTA, false); }

            @Override public void setEarphoneKeyFunction(int keyFunction) throws RemoteException { call(KEY_FUNC, false, keyFunction); }

            @Override public String getEarphoneName() throws RemoteException { return (String) call(EAR_NAME, true); }

            @Override public void requestAuth() throws RemoteException { call(REQUEST_AUTH, false); }
        }
    }
}
