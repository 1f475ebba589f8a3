// Stand-in for group.pals.android.lib.ui.lockpattern.util.InvalidEncrypterException of haibison's
// android-lockpattern library (not served): thrown when the encrypter class given to the lock
// screen can't be instantiated.
package group.pals.android.lib.ui.lockpattern.util;

public class InvalidEncrypterException extends RuntimeException {
    public InvalidEncrypterException() {
        super();
    }

    public InvalidEncrypterException(String message) {
        super(message);
    }
}
