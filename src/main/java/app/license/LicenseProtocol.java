/*
 * Hand-written Binder interface for the license package's service, with three string calls each
 * sent as a numbered transaction after the interface token. LicenseCheckStub.asInterface returns
 * the local object when the binder lives in this process and otherwise wraps it in a proxy that
 * marshals arguments into Parcels.
 */
package app.license;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LicenseProtocol extends IInterface {

  String queryLicense(String packageName) throws RemoteException;

  String queryStatus(String packageName) throws RemoteException;

  String answerChallenge(String challengeMessage) throws RemoteException;

  abstract class LicenseCheckStub extends Binder implements LicenseProtocol {
    public static LicenseProtocol asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }

      // The descriptor must match the one the service registers; on a mismatch queryLocalInterface
      // gives null and the proxy is used.
      IInterface i = obj.queryLocalInterface("com.elrerex.app.privacygallery.license.Check");
      if (i != null && (i instanceof LicenseProtocol)) {
        return (LicenseProtocol) i;
      }
      return new LicenseCheckProxy(obj);
    }

    private static class LicenseCheckProxy implements LicenseProtocol {
      private IBinder remote;

      LicenseCheckProxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public String queryLicense(String packageName) throws RemoteException {
        // Transaction code 1: writes the token and package name, rethrows any exception the remote
        // wrote and reads one string; both Parcels are recycled in finally even when transact or
        // readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.elrerex.app.privacygallery.license.Check");
          _data.writeString(packageName);
          remote.transact(1, _data, _reply, 0);
          _reply.readException();
          String _result = _reply.readString();
          return _result;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public String queryStatus(String packageName) throws RemoteException {
        // Same layout as queryLicense, with transaction code 2.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.elrerex.app.privacygallery.license.Check");
          _data.writeString(packageName);
          remote.transact(2, _data, _reply, 0);
          _reply.readException();
          String _result = _reply.readString();
          return _result;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public String answerChallenge(String challengeMessage) throws RemoteException {
        // Code 3, called by verifyLicense; codes 1–3 must match the order the service side
        // expects.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.elrerex.app.privacygallery.license.Check");
          _data.writeString(challengeMessage);
          remote.transact(3, _data, _reply, 0);
          _reply.readException();
          String _result = _reply.readString();
          return _result;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }

  }

}
