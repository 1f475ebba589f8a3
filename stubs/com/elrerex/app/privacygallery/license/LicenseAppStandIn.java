// Stand-in for the separate licence-key app (package com.elrerex.app.privacygallery.license), which is not installed:
// its check service answers every call of the licence protocol with a refusal.
package com.elrerex.app.privacygallery.license;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.license.LicenseProtocol;

public class LicenseAppStandIn extends Service {
    static final String DESCRIPTOR = "com.elrerex.app.privacygallery.license.Check";
    static final String REFUSED = "REFUSED";

    @Override
    public IBinder onBind(Intent intent) {
        return new RefusingCheck();
    }

    static final class RefusingCheck extends LicenseProtocol.LicenseCheckStub {
        @Override
        public String queryLicense(String packageName) {
            return REFUSED;
        }

        @Override
        public String queryStatus(String packageName) {
            return REFUSED;
        }

        @Override
        public String answerChallenge(String challengeMessage) {
            return REFUSED;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < 1 || code > 3) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String arg = data.readString();
            String answer = code == 1 ? queryLicense(arg) : code == 2 ? queryStatus(arg) : answerChallenge(arg);
            reply.writeNoException();
            reply.writeString(answer);
            return true;
        }
    }
}
