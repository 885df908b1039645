/*
 * Defines a camera service contract reached over Android Binder IPC, along with both ends of its
 * wire protocol. One end is an abstract stub that a service subclasses to receive calls; the other
 * is a private proxy that clients get from asInterface to send them. Each proxy method writes the
 * interface token and its arguments into a pooled Parcel, sends it under a fixed transaction code,
 * then reads the exception header and any result from the reply. The stub's onTransact reads the
 * same values in the same order, calls the subclass's implementation and writes the reply. The two
 * sides share only the descriptor string and the code table, so a code, argument order or encoding
 * changed on one side must change on the other. Nullable objects travel as an int presence flag (1
 * or 0) followed by the object, and booleans as int 1 or 0.
 */
package com.selvovel.glass3.sdk.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

import java.util.List;

/**
 * Every method can throw RemoteException because a call through the proxy may cross a process
 * boundary. The camera id passed first to most methods is sent as a plain int, and neither the
 * stub nor the proxy range-checks it.
 */
public interface IUVCService extends IInterface {
    /**
     * Sent under code 23. A null aeData is allowed: the proxy writes only a 0 flag for it, and the
     * stub hands null to the implementation.
     */
    int applyAeData(int id, CameraAeData aeData) throws RemoteException;

    int applyAfData(int id, CameraAfData afData) throws RemoteException;

    void applyProperty(int id, int type, int value) throws RemoteException;

    /**
     * Through the proxy this can return null. The stub writes flag 0 when its implementation
     * returns null, and the proxy then skips unparceling.
     */
    CameraAeData getAeData(int id) throws RemoteException;

    int getCurrent(int id, int type) throws RemoteException;

    CameraCapability getCapability(int id) throws RemoteException;

    int getDefault(int id) throws RemoteException;

    int getFlagsOf(int id, int type) throws RemoteException;

    int getFps(int id) throws RemoteException;

    CameraExif getExif(int id) throws RemoteException;

    int getFormat(int id) throws RemoteException;

    int getMinValue(int id, int type) throws RemoteException;

    int getMode(int id) throws RemoteException;

    int getOrientation(int id) throws RemoteException;

    int getStringValue(int id, String value) throws RemoteException;

    /**
     * Nullable on the wire in the same way as getAeData. A 0 flag in the reply leaves the proxy
     * returning null.
     */
    Size getPreviewSize(int id) throws RemoteException;

    int getValueOf(int id, int type) throws RemoteException;

    /**
     * Crosses as a typed list. A null list from the implementation comes back to a proxy caller as
     * null, and an empty one as an empty ArrayList.
     */
    List<Size> getSupportedSizes(int id) throws RemoteException;

    List<Size> getSupportedPictureSizes(int id) throws RemoteException;

    int getRange(int id, int type) throws RemoteException;

    int getStatus(int id) throws RemoteException;

    int getStep(int id) throws RemoteException;

    int getRotation(int id) throws RemoteException;

    /**
     * Encoded as int 1 or 0 in the reply, like the other boolean queries.
     */
    boolean isCapturing(int id) throws RemoteException;

    void pausePreview(int id) throws RemoteException;

    int queryRange(int id, int type) throws RemoteException;

    int queryParam(int id, int type) throws RemoteException;

    /**
     * Takes no camera id, unlike most calls here, so the proxy writes only the interface token for
     * it.
     */
    void release() throws RemoteException;

    int setAfData(int id, CameraAfData afData) throws RemoteException;

    void reset(int id) throws RemoteException;

    void open(int id) throws RemoteException;

    void resumePreview(int id) throws RemoteException;

    void setDeviceName(int id, String str) throws RemoteException;

    void setFrameCallback(int id, IPictureCallback frameCallback) throws RemoteException;

    void setName(int id, String str) throws RemoteException;

    void setPreviewSize(int id, int size) throws RemoteException;

    void setProperty(int id, int type, int value) throws RemoteException;

    /**
     * Code 1. The callback is passed as a binder object, and the int the implementation returns is
     * sent back unchanged.
     */
    int registerCallback(EventCallback eventCallback) throws RemoteException;

    void setErrorCallback(int id, ErrorCallback errorCallback) throws RemoteException;

    void setStatusCallback(int id, IPreviewCallback callback, int callbackPixFormat) throws RemoteException;

    boolean isStarted(int id) throws RemoteException;

    /**
     * Unlike getMode, which takes a camera id, this sends just the mode value as its single int.
     */
    void setMode(int mode) throws RemoteException;

    boolean isPreviewing(int id) throws RemoteException;

    /**
     * previewSurface may be null; it travels behind a presence flag. needUpdateSize is sent as int
     * 1 or 0 after the Surface data.
     */
    void startPreview(int id, int previewFormat, Surface previewSurface, boolean needUpdateSize) throws RemoteException;

    /**
     * Receiving end. A service extends this class, implements the interface methods and hands the
     * instance out as its IBinder. For remote callers, onTransact decodes each transaction and
     * dispatches it on a Binder thread. When asInterface returns this object directly in the same
     * process, the methods run on the caller's own thread with no parceling.
     */
    public static abstract class UVCServiceStub extends Binder implements IUVCService {

        /**
         * One wire code per interface method, covering 1 to 44 with no gaps or repeats. Code 1
         * equals IBinder.FIRST_CALL_TRANSACTION. The proxy sends these same constants, so
         * renumbering must keep both sides in step; a client built against the old numbers would
         * reach the wrong method.
         */
        static final int TRANSACTION_applyAeData = 23;
        static final int TRANSACTION_applyAfData = 25;
        static final int TRANSACTION_applyProperty = 6;
        static final int TRANSACTION_getAeData = 24;
        static final int TRANSACTION_getCurrent = 35;
        static final int TRANSACTION_getCapability = 22;
        static final int TRANSACTION_getDefault = 34;
        static final int TRANSACTION_getFlagsOf = 39;
        static final int TRANSACTION_getFps = 32;
        static final int TRANSACTION_getExif = 41;
        static final int TRANSACTION_getFormat = 29;
        static final int TRANSACTION_getMinValue = 33;
        static final int TRANSACTION_getMode = 30;
        static final int TRANSACTION_getOrientation = 43;
        static final int TRANSACTION_getStringValue = 40;
        static final int TRANSACTION_getPreviewSize = 19;
        static final int TRANSACTION_getValueOf = 38;
        static final int TRANSACTION_getSupportedSizes = 20;
        static final int TRANSACTION_getSupportedPictureSizes = 21;
        static final int TRANSACTION_getRange = 37;
        static final int TRANSACTION_getStatus = 28;
        static final int TRANSACTION_getStep = 36;
        static final int TRANSACTION_getRotation = 42;
        static final int TRANSACTION_isCapturing = 12;
        static final int TRANSACTION_pausePreview = 13;
        static final int TRANSACTION_queryRange = 31;
        static final int TRANSACTION_queryParam = 27;
        static final int TRANSACTION_release = 4;
        static final int TRANSACTION_setAfData = 26;
        static final int TRANSACTION_reset = 8;
        static final int TRANSACTION_open = 7;
        static final int TRANSACTION_resumePreview = 14;
        static final int TRANSACTION_setDeviceName = 15;
        static final int TRANSACTION_setFrameCallback = 16;
        static final int TRANSACTION_setName = 44;
        static final int TRANSACTION_setPreviewSize = 11;
        static final int TRANSACTION_setProperty = 5;
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_setErrorCallback = 18;
        static final int TRANSACTION_setStatusCallback = 17;
        static final int TRANSACTION_isStarted = 3;
        static final int TRANSACTION_setMode = 2;
        static final int TRANSACTION_isPreviewing = 9;
        static final int TRANSACTION_startPreview = 10;

        /**
         * Interface token. Every proxy call writes it first, each stub case checks it with
         * enforceInterface, and attachInterface and queryLocalInterface use it as their key.
         */
        private static final String DESCRIPTOR = "com.selvovel.glass3.sdk.camera.IUVCService";

        public UVCServiceStub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
            // object itself; that lets asInterface bypass the proxy within one process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a received binder into an IUVCService. Null in gives null out; a binder living in
         * this process yields the stub object itself; any other binder gets a new proxy on every
         * call.
         */
        public static IUVCService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns non-null only for a Binder in this process that attached an interface under
            // this same descriptor string.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps a local object registered under this descriptor but not
            // implementing IUVCService from being cast; such an object falls through to a proxy.
            if (iin != null && (iin instanceof IUVCService)) {
                return (IUVCService) iin;
            }
            // Nothing is cached here, so two calls with the same remote binder return two distinct
            // proxies that wrap it.
            return new UVCServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Framework query for the interface name. It is answered with DESCRIPTOR and no
                // token check, because the caller sends no token for it.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    // Reads the token the proxy wrote first and throws SecurityException on a
                    // mismatch, so a parcel meant for another interface never reaches the
                    // implementation.
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a strong binder reference and is turned back into an
                    // EventCallback through that type's own stub asInterface.
                    int retResult = registerCallback(EventCallback.Stub.asInterface(data.readStrongBinder()));
                    // The no-exception header must precede the result, because the proxy calls
                    // readException before readInt; swapping them would make the proxy misread the
                    // reply.
                    reply.writeNoException();
                    reply.writeInt(retResult);
                    return true;
                case TRANSACTION_setMode:
                    data.enforceInterface(DESCRIPTOR);
                    setMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isStarted:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isStarted = isStarted(data.readInt());
                    reply.writeNoException();
                    // The proxy treats any non-zero int as true, so writing 1 for true and 0 for
                    // false round-trips exactly.
                    reply.writeInt(isStarted?1:0);
                    return true;
                case TRANSACTION_release:
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token, matching the proxy, which writes nothing
                    // after it.
                    release();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setProperty:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the three readInt calls yield id,
                    // type and value in the proxy's write order. For example, setProperty(0, 5,
                    // 100) on the proxy writes 0, 5, 100 and is read back as id 0, type 5, value
                    // 100.
                    setProperty(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_applyProperty:
                    data.enforceInterface(DESCRIPTOR);
                    // Same three-int layout as setProperty; only code 6 instead of 5 routes it to
                    // applyProperty.
                    applyProperty(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_open:
                    data.enforceInterface(DESCRIPTOR);
                    open(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_reset:
                    data.enforceInterface(DESCRIPTOR);
                    reset(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isPreviewing:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isPreviewing = isPreviewing(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(isPreviewing?1:0);
                    return true;
                case TRANSACTION_startPreview:
                    data.enforceInterface(DESCRIPTOR);
                    // id and format are declared in the switch block's scope. The applyAfData and
                    // setAfData cases below reuse id, so moving or deleting this case means moving
                    // that declaration too.
                    int id = data.readInt();
                    int format = data.readInt();
                    Surface surface;
                    // Presence flag for the nullable Surface. 0 means the proxy passed null;
                    // anything else means a Surface follows and is rebuilt through
                    // Surface.CREATOR.
                    if (data.readInt() != 0) {
                        surface = Surface.CREATOR.createFromParcel(data);
                    } else {
                        surface = null;
                    }
                    boolean updateSize;
                    // Read after the Surface data, matching the proxy's write order. If the
                    // Surface is null, this int directly follows its 0 flag.
                    if (data.readInt() != 0) {
                        updateSize = true;
                    } else {
                        updateSize = false;
                    }
                    startPreview(id, format, surface, updateSize);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setPreviewSize:
                    data.enforceInterface(DESCRIPTOR);
                    // Two ints, id and then the second value, read in the proxy's write order.
                    setPreviewSize(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isCapturing:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isCapturing = isCapturing(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(isCapturing?1:0);
                    return true;
                case TRANSACTION_pausePreview:
                    data.enforceInterface(DESCRIPTOR);
                    pausePreview(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_resumePreview:
                    data.enforceInterface(DESCRIPTOR);
                    resumePreview(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setDeviceName:
                    data.enforceInterface(DESCRIPTOR);
                    // A null string written by the proxy is read back as null and passed on
                    // unchanged.
                    setDeviceName(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setFrameCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The frame callback binder is converted through IPictureCallback's stub.
                    // Unlike the status callback, no pixel format accompanies it.
                    setFrameCallback(data.readInt(), IPictureCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setStatusCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads id, then the callback binder, then the pixel-format int, the same
                    // order the proxy's setStatusCallback writes them.
                    setStatusCallback(
                            data.readInt(),
                            IPreviewCallback.Stub.asInterface(data.readStrongBinder()),
                            data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setErrorCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // Same id-plus-binder layout as setFrameCallback, converted through
                    // ErrorCallback's stub instead.
                    setErrorCallback(data.readInt(), ErrorCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getPreviewSize:
                    data.enforceInterface(DESCRIPTOR);
                    Size previewSize = getPreviewSize(data.readInt());
                    reply.writeNoException();
                    // A returned object uses the same presence-flag convention as arguments: 1
                    // followed by the object, or 0 alone when the implementation returns null,
                    // which the proxy turns back into null.
                    if (previewSize != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object
                        // as a return value; the proxy writes its arguments with flag 0.
                        previewSize.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getSupportedSizes:
                    data.enforceInterface(DESCRIPTOR);
                    List<Size> sizes = getSupportedSizes(data.readInt());
                    reply.writeNoException();
                    // writeTypedList writes the element count and then each Size, or -1 for a null
                    // list. The proxy reads it back with createTypedArrayList(Size.CREATOR).
                    reply.writeTypedList(sizes);
                    return true;
                case TRANSACTION_getSupportedPictureSizes:
                    data.enforceInterface(DESCRIPTOR);
                    List<Size> pictureSizes = getSupportedPictureSizes(data.readInt());
                    reply.writeNoException();
                    // Same list encoding as getSupportedSizes, under code 21.
                    reply.writeTypedList(pictureSizes);
                    return true;
                case TRANSACTION_getCapability:
                    data.enforceInterface(DESCRIPTOR);
                    // CameraCapability returns use the same nullable flag-then-object layout as
                    // getPreviewSize.
                    CameraCapability capability = getCapability(data.readInt());
                    reply.writeNoException();
                    if (capability != null) {
                        reply.writeInt(1);
                        capability.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_applyAeData:
                    data.enforceInterface(DESCRIPTOR);
                    CameraAeData aeData;
                    // A new name, id2, is needed because id is already declared in this switch
                    // scope by the startPreview case. The reads still run id, flag, then object,
                    // matching the proxy.
                    int id2 = data.readInt();
                    if (data.readInt() != 0) {
                        aeData = CameraAeData.CREATOR.createFromParcel(data);
                    } else {
                        aeData = null;
                    }
                    // The int result is written after the no-exception header, and the proxy
                    // returns it unchanged.
                    int retResult2 = applyAeData(id2, aeData);
                    reply.writeNoException();
                    reply.writeInt(retResult2);
                    return true;
                case TRANSACTION_getAeData:
                    data.enforceInterface(DESCRIPTOR);
                    // Reply layout matches the other nullable returns: flag, then the object only
                    // when the flag is 1.
                    CameraAeData aeData2 = getAeData(data.readInt());
                    reply.writeNoException();
                    if (aeData2 != null) {
                        reply.writeInt(1);
                        aeData2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_applyAfData:
                    data.enforceInterface(DESCRIPTOR);
                    // Reuses id, and below retResult2, from earlier cases in this switch scope.
                    // Both are assigned here before being read, as Java's definite-assignment rule
                    // requires.
                    id = data.readInt();
                    CameraAfData afData;
                    if (data.readInt() != 0) {
                        afData = CameraAfData.CREATOR.createFromParcel(data);
                    } else {
                        afData = null;
                    }
                    retResult2 = applyAfData(id, afData);
                    reply.writeNoException();
                    reply.writeInt(retResult2);
                    return true;
                case TRANSACTION_setAfData:
                    data.enforceInterface(DESCRIPTOR);
                    id = data.readInt();
                    // Same wire layout as applyAfData, and it reuses the afData variable declared
                    // in that case. Only code 26 tells the stub to call setAfData.
                    if (data.readInt() != 0) {
                        afData = CameraAfData.CREATOR.createFromParcel(data);
                    } else {
                        afData = null;
                    }
                    retResult2 = setAfData(id, afData);
                    reply.writeNoException();
                    reply.writeInt(retResult2);
                    return true;
                case TRANSACTION_queryParam:
                    data.enforceInterface(DESCRIPTOR);
                    // Two ints in, one int out; queryRange, getMinValue, getCurrent, getRange,
                    // getValueOf and getFlagsOf below follow the same shape with their own codes.
                    int retResult3 = queryParam(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(retResult3);
                    return true;
                case TRANSACTION_getStatus:
                    data.enforceInterface(DESCRIPTOR);
                    // The single-id getters from here on share one shape: read id, call the
                    // implementation, then write the header followed by the int result.
                    int status = getStatus(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                case TRANSACTION_getFormat:
                    data.enforceInterface(DESCRIPTOR);
                    int format2 = getFormat(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(format2);
                    return true;
                case TRANSACTION_getMode:
                    data.enforceInterface(DESCRIPTOR);
                    int mode = getMode(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(mode);
                    return true;
                case TRANSACTION_queryRange:
                    data.enforceInterface(DESCRIPTOR);
                    int retResult4 = queryRange(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(retResult4);
                    return true;
                case TRANSACTION_getFps:
                    data.enforceInterface(DESCRIPTOR);
                    int fps = getFps(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(fps);
                    return true;
                case TRANSACTION_getMinValue:
                    data.enforceInterface(DESCRIPTOR);
                    int retResult5 = getMinValue(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(retResult5);
                    return true;
                case TRANSACTION_getDefault:
                    data.enforceInterface(DESCRIPTOR);
                    int defaultValue = getDefault(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(defaultValue);
                    return true;
                case TRANSACTION_getCurrent:
                    data.enforceInterface(DESCRIPTOR);
                    int retResult6 = getCurrent(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(retResult6);
                    return true;
                case TRANSACTION_getStep:
                    data.enforceInterface(DESCRIPTOR);
                    int step = getStep(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(step);
                    return true;
                case TRANSACTION_getRange:
                    data.enforceInterface(DESCRIPTOR);
                    int retResult7 = getRange(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(retResult7);
                    return true;
                case TRANSACTION_getValueOf:
                    data.enforceInterface(DESCRIPTOR);
                    int retResult8 = getValueOf(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(retResult8);
                    return true;
                case TRANSACTION_getFlagsOf:
                    data.enforceInterface(DESCRIPTOR);
                    int retResult9 = getFlagsOf(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(retResult9);
                    return true;
                case TRANSACTION_getStringValue:
                    data.enforceInterface(DESCRIPTOR);
                    // Pairs an int id with a string and returns an int, unlike setDeviceName and
                    // setName, which take the same arguments but return nothing.
                    int retResult10 = getStringValue(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(retResult10);
                    return true;
                case TRANSACTION_getExif:
                    data.enforceInterface(DESCRIPTOR);
                    // Exif data is returned nullable, flag first, like the other object results.
                    CameraExif exif = getExif(data.readInt());
                    reply.writeNoException();
                    if (exif != null) {
                        reply.writeInt(1);
                        exif.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getRotation:
                    data.enforceInterface(DESCRIPTOR);
                    int rotation = getRotation(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(rotation);
                    return true;
                case TRANSACTION_getOrientation:
                    data.enforceInterface(DESCRIPTOR);
                    int orientation = getOrientation(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(orientation);
                    return true;
                case TRANSACTION_setName:
                    data.enforceInterface(DESCRIPTOR);
                    // Code 44, the highest in the table; it reads the same id-and-string layout as
                    // setDeviceName.
                    setName(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Any code not listed, including framework codes such as dump, goes to
                    // Binder.onTransact, which returns false for codes it does not handle.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client end that asInterface creates for binders outside this process. Each method packs
         * its arguments, performs a blocking transact and unpacks the reply. The proxy keeps no
         * state besides the remote binder.
         */
        private static class UVCServiceProxy implements IUVCService {

            /**
             * Binder of the service side; every call goes through its transact.
             */
            private IBinder mRemote;

            UVCServiceProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of IUVCService. It returns the token string this proxy writes at the start
             * of each call.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int registerCallback(EventCallback callback) throws RemoteException {
                // Parcels come from a shared pool and are returned by recycle in finally, so they
                // go back even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int retVal;
                try {
                    // The token must be the first value written, because the stub's
                    // enforceInterface reads it before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder; otherwise its asBinder() result is
                    // sent, which the service side converts back into an EventCallback.
                    data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    // Flag 0 makes this a two-way call: the thread blocks until the service has
                    // handled the code and filled reply.
                    mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    // Rethrows an exception the service side wrote into the reply, or else
                    // consumes the no-exception header; it must run before the result is read.
                    reply.readException();
                    retVal = reply.readInt();
                } finally {
                    // retVal already holds the result, so nothing is read from either parcel after
                    // they are recycled here.
                    reply.recycle();
                    data.recycle();
                }
                return retVal;
            }

            @Override
            public void setMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the mode is sent, with no camera id, matching the stub's single readInt
                    // for this code.
                    data.writeInt(mode);
                    mRemote.transact(TRANSACTION_setMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isStarted(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean retVal;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_isStarted, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true, so the stub's 1 maps to true and 0 to
                    // false.
                    retVal = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return retVal;
            }

            @Override
            public void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Nothing follows the token, so the stub reads no arguments for release.
                    mRemote.transact(TRANSACTION_release, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setProperty(int id, int type, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // id, type and value must be written in this order, because the stub reads
                    // them by position, with no field names.
                    data.writeInt(id);
                    data.writeInt(type);
                    data.writeInt(value);
                    mRemote.transact(TRANSACTION_setProperty, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void applyProperty(int id, int type, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(type);
                    data.writeInt(value);
                    // Same payload as setProperty; only code 6 instead of 5 distinguishes the two
                    // on the wire.
                    mRemote.transact(TRANSACTION_applyProperty, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void open(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // open, reset, pausePreview and resumePreview all send just the token and the
                    // id; their codes alone tell them apart.
                    mRemote.transact(TRANSACTION_open, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reset(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_reset, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPreviewing(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean retVal;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_isPreviewing, data, reply, 0);
                    reply.readException();
                    retVal = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return retVal;
            }

            @Override
            public void startPreview(int id, int format, Surface surface, boolean updateSize) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(format);
                    if (surface != null) {
                        data.writeInt(1);
                        // The Surface is flattened with flag 0, the plain argument-write flag,
                        // right after its presence flag of 1.
                        surface.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The boolean has no direct slot in this encoding, so it is sent as int 1 or 0
                    // and rebuilt by the stub's non-zero test.
                    data.writeInt((updateSize ? 1 : 0));
                    mRemote.transact(TRANSACTION_startPreview, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPreviewSize(int id, int format) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Writes the id and then the second int, in the order the stub's
                    // setPreviewSize case reads them.
                    data.writeInt(format);
                    mRemote.transact(TRANSACTION_setPreviewSize, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isCapturing(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean retVal;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Same id-only request as isStarted, under code 12; the reply carries the
                    // boolean as an int.
                    mRemote.transact(TRANSACTION_isCapturing, data, reply, 0);
                    reply.readException();
                    retVal = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return retVal;
            }

            @Override
            public void pausePreview(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Differs from resumePreview on the wire only by its code, 13 versus 14.
                    mRemote.transact(TRANSACTION_pausePreview, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resumePreview(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_resumePreview, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDeviceName(int id, String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // writeString accepts null, and the stub reads it back as null.
                    data.writeString(name);
                    mRemote.transact(TRANSACTION_setDeviceName, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFrameCallback(int id, IPictureCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Sends the callback as a binder so the service can call into this process;
                    // null is sent as a null binder.
                    data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(TRANSACTION_setFrameCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setStatusCallback(int id, IPreviewCallback callback, int pixelFormat) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // The binder goes between the id and the pixel format, matching the stub's
                    // read order for setStatusCallback.
                    data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    data.writeInt(pixelFormat);
                    mRemote.transact(TRANSACTION_setStatusCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setErrorCallback(int id, ErrorCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Same id-then-binder layout as setFrameCallback, under code 18.
                    data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(TRANSACTION_setErrorCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Size getPreviewSize(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Starts as null, so a 0 presence flag from the stub leaves the method returning
                // null.
                Size size = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_getPreviewSize, data, reply, 0);
                    reply.readException();
                    // A non-zero flag means a Size follows; it is rebuilt from the reply's current
                    // read position.
                    if (0 != reply.readInt()) {
                        size = Size.CREATOR.createFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return size;
            }

            @Override
            public List<Size> getSupportedSizes(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<Size> sizes;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_getSupportedSizes, data, reply, 0);
                    reply.readException();
                    // Reads the count the stub wrote: -1 yields null, 0 an empty list, and n reads
                    // n Size objects through Size.CREATOR.
                    sizes = reply.createTypedArrayList(Size.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return sizes;
            }

            @Override
            public List<Size> getSupportedPictureSizes(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<Size> sizes;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_getSupportedPictureSizes, data, reply, 0);
                    reply.readException();
                    // Same layout as getSupportedSizes; only the code differs, 21 versus 20.
                    sizes = reply.createTypedArrayList(Size.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return sizes;
            }

            @Override
            public CameraCapability getCapability(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                CameraCapability capability = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_getCapability, data, reply, 0);
                    reply.readException();
                    // Flag then object, as with getPreviewSize; with flag 0 the method returns
                    // null.
                    if (0 != reply.readInt()) {
                        capability = CameraCapability.CREATOR.createFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return capability;
            }

            @Override
            public int applyAeData(int id, CameraAeData aeData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The -1 start value is never returned. If transact or readException throws, the
                // exception propagates through finally; otherwise readInt overwrites it.
                int retVal = -1;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (aeData != null) {
                        data.writeInt(1);
                        // Presence flag 1 followed by the object written with flag 0; a null
                        // aeData sends flag 0 alone.
                        aeData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_applyAeData, data, reply, 0);
                    reply.readException();
                    retVal = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return retVal;
            }

            @Override
            public CameraAeData getAeData(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                CameraAeData aeData = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_getAeData, data, reply, 0);
                    reply.readException();
                    // A 0 flag means the service returned null, so aeData stays null.
                    if (0 != reply.readInt()) {
                        aeData = CameraAeData.CREATOR.createFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return aeData;
            }

            @Override
            public int applyAfData(int id, CameraAfData afData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // As in applyAeData, -1 is overwritten by the reply before any normal return.
                int retVal = -1;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (afData != null) {
                        data.writeInt(1);
                        afData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_applyAfData, data, reply, 0);
                    reply.readException();
                    retVal = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return retVal;
            }

            @Override
            public int setAfData(int id, CameraAfData afData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int retVal = -1;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Writes the same bytes as applyAfData; only code 26 tells the stub which
                    // method to call.
                    if (afData != null) {
                        data.writeInt(1);
                        afData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_setAfData, data, reply, 0);
                    reply.readException();
                    retVal = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return retVal;
            }

            @Override
            public int queryParam(int id, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int retVal;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(type);
                    // Two ints out, one int back, under code 27.
                    mRemote.transact(TRANSACTION_queryParam, data, reply, 0);
                    reply.readException();
                    retVal = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return retVal;
            }

            @Override
            public int getStatus(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int status;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    // The status int is returned as the service wrote it; no meaning is attached
                    // on this side.
                    status = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return status;
            }

            @Override
            public int getFormat(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int format;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // getFormat, getMode, getFps, getDefault, getStep, getRotation and
                    // getOrientation share this id-only request and single-int reply shape.
                    mRemote.transact(TRANSACTION_getFormat, data, reply, 0);
                    reply.readException();
                    format = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return format;
            }

            @Override
            public int getMode(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int mode;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_getMode, data, reply, 0);
                    reply.readException();
                    mode = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return mode;
            }

            @Override
            public int queryRange(int id, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int retVal;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(type);
                    // Code 31; the type int follows the id, as the stub's queryRange case expects.
                    mRemote.transact(TRANSACTION_queryRange, data, reply, 0);
                    reply.readException();
                    retVal = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return retVal;
            }

            @Override
            public int getFps(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int fps;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Code 32, id only.
                    mRemote.transact(TRANSACTION_getFps, data, reply, 0);
                    reply.readException();
                    fps = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return fps;
            }

            @Override
            public int getMinValue(int id, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int minValue;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Unlike getDefault and getStep, which take only an id, this sends a type int
                    // after the id.
                    data.writeInt(type);
                    mRemote.transact(TRANSACTION_getMinValue, data, reply, 0);
                    reply.readException();
                    minValue = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return minValue;
            }

            @Override
            public int getDefault(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int defaultValue;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Code 34, id only, with no type argument.
                    mRemote.transact(TRANSACTION_getDefault, data, reply, 0);
                    reply.readException();
                    defaultValue = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return defaultValue;
            }

            @Override
            public int getCurrent(int id, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int retVal;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Code 35; id then type, in the order the stub reads them.
                    data.writeInt(type);
                    mRemote.transact(TRANSACTION_getCurrent, data, reply, 0);
                    reply.readException();
                    retVal = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return retVal;
            }

            @Override
            public int getStep(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int step;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Code 36; only the id is sent.
                    mRemote.transact(TRANSACTION_getStep, data, reply, 0);
                    reply.readException();
                    step = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return step;
            }

            @Override
            public int getRange(int id, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int value;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(type);
                    // Code 37; two ints sent and one returned, like getValueOf and getFlagsOf.
                    mRemote.transact(TRANSACTION_getRange, data, reply, 0);
                    reply.readException();
                    value = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return value;
            }

            @Override
            public int getValueOf(int id, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int value;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(type);
                    // Code 38; the stub passes id and type straight through to getValueOf.
                    mRemote.transact(TRANSACTION_getValueOf, data, reply, 0);
                    reply.readException();
                    value = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return value;
            }

            @Override
            public int getFlagsOf(int id, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int value;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(type);
                    // Code 39; the reply's single int is returned unchanged.
                    mRemote.transact(TRANSACTION_getFlagsOf, data, reply, 0);
                    reply.readException();
                    value = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return value;
            }

            @Override
            public int getStringValue(int id, String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int value;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // The string follows the id; a null string is carried as null.
                    data.writeString(str);
                    mRemote.transact(TRANSACTION_getStringValue, data, reply, 0);
                    reply.readException();
                    value = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return value;
            }

            @Override
            public CameraExif getExif(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                CameraExif exif = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_getExif, data, reply, 0);
                    reply.readException();
                    // Flag then CameraExif, as with the other object results; with flag 0 the
                    // method returns null.
                    if (0 != reply.readInt()) {
                        exif = CameraExif.CREATOR.createFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return exif;
            }

            @Override
            public int getRotation(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int rotation;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Code 42, id only, single-int reply.
                    mRemote.transact(TRANSACTION_getRotation, data, reply, 0);
                    reply.readException();
                    rotation = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return rotation;
            }

            @Override
            public int getOrientation(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int orientation;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Code 43, the same shape as getRotation.
                    mRemote.transact(TRANSACTION_getOrientation, data, reply, 0);
                    reply.readException();
                    orientation = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return orientation;
            }

            @Override
            public void setName(int id, String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeString(str);
                    // Code 44, with the same id-and-string payload as setDeviceName; no result is
                    // read beyond the exception header.
                    mRemote.transact(TRANSACTION_setName, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
