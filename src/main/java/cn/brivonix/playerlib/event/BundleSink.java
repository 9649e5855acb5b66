/*
 * Receiver for a Bundle of player data tagged with an integer index.
 */
package cn.brivonix.playerlib.event;

import android.os.Bundle;

/**
 * 播放器数据传输接口
 */
public interface BundleSink {

    void onReceive(int index, Bundle data);

}
