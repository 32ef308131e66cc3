/*
 * Service interface plus a Stub base class. A service implements Stub, and Stub registers itself
 * as the local interface under DESCRIPTOR. asInterface can then return it directly from the binder
 * that a bind in the same process hands back.
 */
package com.evtatix.inesdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of V2RayVpnService. The service runs in the app's own process, so only the local
 * binder is served: asInterface returns the service's Stub itself.
 */
public interface IIneService extends IInterface {

    void start(String appListJson, String ruleConfig, int smallIcon, String activityName, String title,
               String content, String channelId, boolean enableLocalDns) throws RemoteException;

    void stop(boolean stopMainService) throws RemoteException;

    boolean getState() throws RemoteException;

    int getMode() throws RemoteException;

    abstract class Stub extends Binder implements IIneService {
        private static final String DESCRIPTOR = "com.evtatix.inesdk.IIneService";

        public Stub() {
            // attachInterface makes queryLocalInterface on this binder return this object for
            // DESCRIPTOR.
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder or one from another process. */
        public static IIneService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process answers queryLocalInterface with null, so asInterface
            // gives null there too.
            return iin instanceof IIneService ? (IIneService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder.
            return this;
        }
    }
}
