/*
 * Holds process-wide player settings: init keeps the application context rather than the caller's,
 * and each new PlayerController copies the default timer interval once.
 */
package cn.brivonix.playerlib.player;

import android.content.Context;

/**
 * 播放器库初始化与默认配置
 */
public final class PlayerManager {

    private static Context appContext;
    //默认计时间隔(毫秒)
    private static int interval = 1000;

    private PlayerManager() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    public static void setInterval(int ms) {
        interval = ms;
    }

    public static int getInterval() {
        return interval;
    }

}
