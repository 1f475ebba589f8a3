/*
 * Exposes the four rating values stored in a private preferences file named "RatingPrefs". Each
 * accessor returns a field bound to one key, and the field's default applies when the key is
 * absent.
 */
package app.rating;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
* SharedPreferences holder.
*/
public final class RatingPrefs extends SharedPreferencesHelper {

  public RatingPrefs(Context context) {
    super(context.getSharedPreferences("RatingPrefs", Context.MODE_PRIVATE));
  }

  public LongPrefField getDateSayGiveFiveStars() {
    // Both timestamps default to -1, which stands for the user not having made that choice.
    return longField("dateSayGiveFiveStars", -1L);
  }

  public LongPrefField getDateSayNoThanks() {
    return longField("dateSayNoThanks", -1L);
  }

  public BooleanPrefField getNeverAskAgain() {
    return booleanField("neverAskAgain", false);
  }

  public IntPrefField getScore() {
    return intField("score", 0);
  }
}
