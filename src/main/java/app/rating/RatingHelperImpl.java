/*
 * Concrete rating helper that fills the base class fields from a Context and moves each call onto
 * a thread. Score changes run on a background executor and dialog calls run on the UI thread, and
 * each then runs the inherited logic. Instances come only from the two static factories, both of
 * which call init.
 */
package app.rating;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class RatingHelperImpl extends RatingHelper {
  private Object tag;

  private Context context;

  private RatingHelperImpl(Context context) {

    this.context = context;
    init();
  }

  private RatingHelperImpl(Context context, Object tag) {

    this.context = context;
    this.tag = tag;
    init();
  }

  public static RatingHelperImpl create(Context context) {
    return new RatingHelperImpl(context);
  }

  public static RatingHelperImpl createWith(Context context, Object tag) {
    return new RatingHelperImpl(context, tag);
  }

  /**
   * Builds the prefs and the inflater from the context. The activity field is set only when the
   * context is itself an Activity; otherwise only a warning is logged.
   */
  private void init() {
    prefs = new RatingPrefs(context);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    if (context instanceof Activity) {
      activity = (Activity) context;
    } else {
      Log.w("RatingUtil_", (new StringBuilder())
            .append("Due to Context class ")
            .append(context.getClass().getSimpleName())
            .append(", the @RootContext Activity won't be populated")
            .toString());
    }
  }

  @Override
  public void subtractScore(final int score) {
    // The preference read and write run off the calling thread, so this returns before the score
    // changes.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
          @Override
          public void execute() {
            try {
              RatingHelperImpl.super.subtractScore(score);
            } catch (Throwable e) {
              // A failure is passed to the default uncaught-exception handler together with the
              // worker thread.
              Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
          }
    });
  }

  @Override
  public void addScore(final int score) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          RatingHelperImpl.super.addScore(score);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void showRatingDialog() {
    // Posts the dialog to the UI thread with no delay, so this method can be called from any
    // thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        RatingHelperImpl.super.showRatingDialog();
      }
    }, 0L);
  }

  @Override
  public void showRatingDialogIfNeeded() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        RatingHelperImpl.super.showRatingDialogIfNeeded();
      }
    }, 0L);
  }
}
