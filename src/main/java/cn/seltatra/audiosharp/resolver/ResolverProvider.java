/*
 * Keeps one ResolverProvider, created when getInstance first loads the nested holder class;
 * useResolver throws NullPointerException on a null context.
 */
package cn.seltatra.audiosharp.resolver;

import android.content.Context;

public class ResolverProvider {

    private ResolverProvider() {
    }

    private static final class InstanceHolder {
        private static final ResolverProvider INSTANCE = new ResolverProvider();
    }

    public static ResolverProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void useResolver(Context context) {
        context.getContentResolver();
    }
}
