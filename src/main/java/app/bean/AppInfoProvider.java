package app.bean;

import android.content.Context;

public final class AppInfoProvider extends AppInfoBase {
  private Context context4;
  private Object bean;

  private AppInfoProvider(Context context, Object bean) {
    context4 = context;
    this.bean = bean;
    // Fills the base class context that the app-list methods read.
    initContext();
  }

  public static AppInfoProvider create(Context context, Object bean) {
    return new AppInfoProvider(context, bean);
  }

  private void initContext() {
    this.context = this.context4;
  }

}
