/*
 * Base player that keeps the current state and buffer percentage and forwards notifications to
 * three optional receivers: buffering updates go to a PlayerEventListener, indexed data to a
 * BundleSink and numbered events to an EventListener. Subclasses call the protected dispatch
 * methods, and when a receiver is unset the notification is dropped.
 */
package cn.brivonix.playerlib.player;

import android.os.Bundle;
import android.util.Log;

import cn.brivonix.playerlib.core.PlayerEventListener;
import cn.brivonix.playerlib.event.BundleFactory;
import cn.brivonix.playerlib.event.BundleSink;
import cn.brivonix.playerlib.event.EventListener;
import cn.brivonix.playerlib.event.PlayerEvent;

/**
 * 抽象的媒体播放器
 */
public abstract class AbstractPlayer implements PlayerControl {

    private EventListener eventListener;
    private BundleSink sink;
    private PlayerEventListener listener;
    private int bufferPercentage;
    /**
     * Starts at 0 and changes only through setState, which also emits ON_STATUS_CHANGE.
     */
    private int state = 0;

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public final int getState() {
        return state;
    }

    /**
     * 设置播放器状态监听器
     */
    public final void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    /**
     * 设置播放器数据传输接口
     */
    public final void setSink(BundleSink sink) {
        this.sink = sink;
    }

    /**
     * 设置播放器事件监听器
     */
    public final void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 更新缓冲进度并通知监听器
     */
    protected final void updateBuffering(int bufferPercentage, Bundle bundle) {
        Log.d("bufferPercentage---", bufferPercentage + "");
        // Stored even when no listener is set, so getBufferPercentage stays current.
        this.bufferPercentage = bufferPercentage;
        if (listener != null) {
            listener.onBufferingUpdate(bufferPercentage, bundle);
        }
    }

    /**
     * 访问播放器数据传输方法
     */
    protected final void dispatchToSink(int index, Bundle data) {
        if (sink != null) {
            sink.onReceive(index, data);
        }
    }

    /**
     * 外界访问事件监听
     */
    protected final void dispatchEvent(int event, Bundle bundle) {
        if (eventListener != null) {
            eventListener.onEvent(event, bundle);
        }
    }

    /**
     * 设置播放器状态
     */
    protected final void setState(int state) {
        // The field is set before the dispatch, so an event listener that calls getState sees the
        // new state.
        this.state = state;
        // 回调播放器状态改变事件
        Bundle bundle = BundleFactory.obtain();
        // Receivers read the new state under the key int_data.
        bundle.putInt("int_data", state);
        dispatchEvent(PlayerEvent.ON_STATUS_CHANGE, bundle);
    }

}
