/*
 * Loads a drawable resource, first through AppCompatResources with an optional theme and otherwise
 * through ResourcesCompat. A shared volatile flag switches the AppCompat path off for all later
 * calls once its classes turn out to be missing. Lookups run against resourceContext, while the
 * caller's context only matters for its package name.
 */
package app.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.content.res.AppCompatResources;

public abstract class ResourceDrawables {
    private static volatile boolean useFrameworkLoading = true;

    public static Drawable getDrawable(Context context, int resId, Resources.Theme theme) {
        return loadDrawable(context, context, resId, theme);
    }

    public static Drawable getDrawableWithContext(Context context, Context resourceContext, int resId) {
        return loadDrawable(context, resourceContext, resId, null);
    }

    private static Drawable loadDrawable(Context context, Context resourceContext, int resId, Resources.Theme theme) {
        try {
            if (useFrameworkLoading) {
                return loadFromAppCompat(resourceContext, resId, theme);
            }
        } catch (NoClassDefFoundError e) {
            // Loader unavailable: stop using it and fall through to resources
            useFrameworkLoading = false;
        } catch (IllegalStateException e) {
            // The exception is rethrown when both contexts share a package, which is always true
            // for getDrawable. For another package's resources, the load is retried with
            // ContextCompat and no theme.
            if (context.getPackageName().equals(resourceContext.getPackageName())) {
                throw e;
            }
            return ContextCompat.getDrawable(resourceContext, resId);
        } catch (Resources.NotFoundException e) {
            // Fall through to resources
        }
        // Reached after a missing class, after a NotFoundException, or when the flag is off;
        // without a theme, resourceContext's own theme is used.
        return loadFromResources(resourceContext, resId, theme == null ? resourceContext.getTheme() : theme);
    }

    private static Drawable loadFromResources(Context context, int resId, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(context.getResources(), resId, theme);
    }

    private static Drawable loadFromAppCompat(Context resourceContext, int resId, Resources.Theme theme) {
        if (theme != null) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(resourceContext, theme);
            // The override is applied to the fresh wrapper before any of its resources are read,
            // which ContextThemeWrapper requires.
            wrapper.applyOverrideConfiguration(theme.getResources().getConfiguration());
            resourceContext = wrapper;
        }
        return AppCompatResources.getDrawable(resourceContext, resId);
    }

}
