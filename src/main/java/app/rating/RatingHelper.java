/*
 * Drives an in-app rating prompt from a persisted score. Callers raise or lower the score, and
 * showRatingDialogIfNeeded opens the dialog once the score reaches 15, unless the user has already
 * answered. Either answer sets the never-ask-again flag and stores a timestamp, which freezes the
 * score and stops later prompts. A subclass must fill in the activity, inflater and prefs fields
 * before any method runs.
 */
package app.rating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.elrerex.app.privacygallery.R;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;

import app.log.AppLog;

import app.ui.DateUtil;
import app.ui.MessageUtil;

import com.afollestad.materialdialogs.DialogAction;

public abstract class RatingHelper {
  Activity activity;

  LayoutInflater inflater;

  RatingPrefs prefs;

  /**
   * Does nothing once the never-ask flag is set; otherwise, with a score of 12, subtractScore(5)
   * stores 7.
   */
  public void subtractScore(int score) {
    if (!prefs.getNeverAskAgain().get().booleanValue())
      prefs.getScore().put(prefs.getScore().get() - score);
  }

  public void addScore(int score) {
    if (!prefs.getNeverAskAgain().get().booleanValue())
      prefs.getScore().put(prefs.getScore().get() + score);
  }

  public void showRatingDialog() {
    // Inflated without a parent; the dialog hosts it as its custom view.
    View customView = inflater.inflate(R.layout.rating_dialog, null);

    RatingHelper self = this;

    MaterialStyledDialog materialStyledDialog =
        new MaterialStyledDialog.Builder(activity)
        .setHeaderDrawable(R.drawable.rating_head)
        .setDialogRoundCorner(true)
        .setCustomView((customView))
        .setPositiveText(R.string.give_five_stars)
        .onPositive((MaterialStyledDialog dialog, DialogAction action) -> self.openPlayStore(dialog, action))
        .setNegativeText(R.string.no_thanks)
        .onNegative(new MaterialStyledDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialStyledDialog dialogHandle, DialogAction dialogAction) {
                // Declining also sets the flag, so showRatingDialogIfNeeded will not prompt again.
                self.prefs.getNeverAskAgain().put(true);
                MessageUtil.showMessage(self.activity, "rateit", "want_to_rate", 0L);
                long daysSinceFirstRun = DateUtil.daysSinceFirstRun(self.activity);
                // The follow-up message, carrying the day count, is sent only within the first 20
                // days after the first run.
                if (daysSinceFirstRun < 20) {
                    MessageUtil.showMessage(self.activity, "rateit", "no_thanks", daysSinceFirstRun);
                }
                self.prefs.getDateSayNoThanks().put(System.currentTimeMillis());
            }
        })
        .withDialogAnimation(Boolean.valueOf(true))
        .withDivider(Boolean.valueOf(true))
        .build();

    materialStyledDialog.showIfOkay();
  }

  private void openPlayStore(MaterialStyledDialog dialog, DialogAction action) {
    AppLog.d("RatingUtil", "clicked unhide dialog");
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW,
              Uri.parse("market://details?id=" + activity.getPackageName()));
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      // Any failure here, such as no app handling market links, jumps to the catch before the flag
      // and timestamp are written, so the prompt can appear again.
      activity.startActivity(intent);
      prefs.getNeverAskAgain().put(true);
      MessageUtil.showMessage(activity, "rateit", "want_to_rate", 1L);
      long daysSinceFirstRun = DateUtil.daysSinceFirstRun(activity);
      if (daysSinceFirstRun < 20) {
        MessageUtil.showMessage(activity, "rateit", "give_5_stars", daysSinceFirstRun);
      }
      prefs.getDateSayGiveFiveStars().put(System.currentTimeMillis());
    } catch (Throwable e) {
      AppLog.e("RatingUtil", "go to hdsmth play store failed", e);
    }
  }

  public void showRatingDialogIfNeeded() {
    if (!prefs.getNeverAskAgain().get().booleanValue()) {
      // A score of 15 or more triggers the dialog; 14 does not.
      if (prefs.getScore().get().intValue() >= 15)
        showRatingDialog();
    }
  }
}
