// Stand-in for group.pals.android.lib.ui.lockpattern.util.IEncrypter of haibison's
// android-lockpattern library (not served): the type of an optional pattern encrypter, whose class
// may be passed to the lock screen by the extra named after this interface.
package group.pals.android.lib.ui.lockpattern.util;

public interface IEncrypter {
}
