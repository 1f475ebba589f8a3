/*
 * Builds a text listing of installed packages from the package manager, using a Context that
 * subclasses must assign before use. getAppListString asks getInstalledApps for entries without
 * icons, skipping packages that have no version name, and formats them with AppInfo.toListString.
 */
package app.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unused")
public abstract class AppInfoBase {
    Context context;

    private ArrayList getInstalledApps( boolean withDemoPackages, boolean withIcon) {
        ArrayList res = new ArrayList();
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        for(int i=0;i<packs.size();i++) {
            PackageInfo p = packs.get(i);
            // When demo packages are excluded, any package whose versionName is null is skipped.
            if ((!withDemoPackages) && (p.versionName == null))
                continue ;
            AppInfo newInfo = new AppInfo();
            newInfo.name = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
            newInfo.packageName = p.packageName;
            newInfo.versionName = p.versionName;
            newInfo.versionCode = p.versionCode;
            // Icons are loaded only when asked for; getAppListString passes false here.
            if (withIcon)
                newInfo.icon = p.applicationInfo.loadIcon(context.getPackageManager());
            res.add(newInfo);
        }
        return res;
    }

    public String getAppListString() {
        ArrayList<AppInfo> list = getInstalledApps(false, false);
        return AppInfo.toListString(list);
    }

    public static class AppInfo {
        public String name = "", packageName = "", versionName = "";
        public int versionCode = 0;
        public Drawable icon;

        public static String toListString(ArrayList list) {
            // A null list yields "empty", while an empty list yields an empty string.
            if (list == null)
                return "empty";
            StringBuffer sb = new StringBuffer();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                AppInfo a = (AppInfo) it.next();
                // Each entry is wrapped in brackets with no separator between entries, e.g. [pkg,
                // Label, 1.0, 3][pkg2, Other, 2.1, 7].
                sb.append("[").append(a.toString()).append("]");
            }
            return sb.toString();
        }
        public String toString() {
            return packageName + ", " + name + ", " + versionName + ", " + versionCode;
        }
    }
}
