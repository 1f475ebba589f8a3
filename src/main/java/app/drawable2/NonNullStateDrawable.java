/*
 * Drawable base that ignores a null state set instead of passing it on.
 */
package app.drawable2;

import android.graphics.drawable.Drawable;

public abstract class NonNullStateDrawable extends Drawable {
  @Override
  public boolean setState(int[] stateSet) {
    //noinspection SimplifiableIfStatement
    if (stateSet != null) {
      return super.setState(stateSet);
    }

    // A null state set reports no state change.
    return false;
  }
}
