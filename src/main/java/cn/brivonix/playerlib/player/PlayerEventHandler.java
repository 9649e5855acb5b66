/*
 * The default hook ignores every event; subclasses override it and also receive the controller
 * that raised it.
 */
package cn.brivonix.playerlib.player;

import android.os.Bundle;

/**
 * 播放器事件处理，每个事件先交给它处理，再交给外部事件监听
 */
public abstract class PlayerEventHandler {

    public void onPlayerEvent(PlayerController controller, int eventCode, Bundle bundle) {
    }

}
