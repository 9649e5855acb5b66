/*
 * Callback for player events: an event code and its Bundle payload.
 */
package cn.brivonix.playerlib.event;

import android.os.Bundle;

/**
 * 播放器事件监听
 */
public interface EventListener {

    void onEvent(int eventCode, Bundle bundle);

}
