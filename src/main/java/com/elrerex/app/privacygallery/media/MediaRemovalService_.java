/*
 * Generated service subclass that sets configHelper before the parent's onCreate. Its static
 * intentBuilder returns a ServiceIntentBuilder aimed at this class.
 */
package com.elrerex.app.privacygallery.media;

import android.content.Context;

import com.elrerex.tool.util.ConfigHelper;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class MediaRemovalService_
    extends MediaRemovalService
{


    @Override
    public void onCreate() {
        // Must come before super.onCreate so the parent can use configHelper there.
        init_();
        super.onCreate();
    }

    private void init_() {
        this.configHelper = ConfigHelper.create(this, null);
    }

    public static MediaRemovalIntentBuilder intentBuilder(Context context) {
        return new MediaRemovalIntentBuilder(context);
    }

    public static class MediaRemovalIntentBuilder
        extends ServiceIntentBuilder<MediaRemovalIntentBuilder>
    {

        public MediaRemovalIntentBuilder(Context context) {
            super(context, MediaRemovalService_.class);

        }

   }

}
