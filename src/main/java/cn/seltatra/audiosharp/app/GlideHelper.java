/*
 * Returns Glide's request manager for a context, cast to AppRequestManager for the app-typed
 * builders.
 */
package cn.seltatra.audiosharp.app;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideHelper {

    public static AppRequestManager getRequestManager(Context context) {
        return (AppRequestManager) Glide.with(context);
    }

}
