package cn.brivonix.playerlib.core;

import android.os.Bundle;

/**
 * 播放器状态监听
 */
public interface PlayerEventListener {

    /**
     * 缓冲进度更新
     */
    void onBufferingUpdate(int bufferPercentage, Bundle bundle);

}
