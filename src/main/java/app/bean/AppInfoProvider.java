/*
 * Factory-built AppInfoBase that copies the given Context into the inherited context field at
 * construction, so the listing methods can use it.
 */
package app.bean;

import android.content.Context;

public final class AppInfoProvider extends AppInfoBase {
  private Context rootContext;
  private Object bean;

  private AppInfoProvider(Context context, Object bean) {
    rootContext = context;
    this.bean = bean;
    initContext();
  }

  public static AppInfoProvider create(Context context, Object bean) {
    return new AppInfoProvider(context, bean);
  }

  private void initContext() {
    this.context = this.rootContext;
  }

}
