/*
 * Wraps one SysMediaPlayer: it creates the SurfaceView the player renders to, routes each player
 * event to an optional PlayerEventHandler and then an optional EventListener, and while playback
 * is started posts a repeating timer-update event on the main thread.
 */
package cn.brivonix.playerlib.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.brivonix.playerlib.entity.DataSource;
import cn.brivonix.playerlib.event.BundleFactory;
import cn.brivonix.playerlib.event.EventListener;
import cn.brivonix.playerlib.event.PlayerEvent;

/**
 * 播放控制：持有播放器，转发播放器事件，播放中按间隔发送计时事件
 */
public class PlayerController {

    private final Context context;
    private final SysMediaPlayer player = new SysMediaPlayer();
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * Copied from PlayerManager at construction; later changes to the global default reach this
     * controller only through setTimerInterval.
     */
    private int timerInterval = PlayerManager.getInterval();
    private PlayerEventHandler eventHandler;
    private EventListener onPlayerEventListener;
    private DataSource dataSource;
    private SurfaceView renderView;

    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Rescheduling before building the payload keeps ticks coming every timerInterval
            // milliseconds until onPlayerEvent removes the task.
            timerHandler.postDelayed(this, timerInterval);
            Bundle bundle = BundleFactory.obtain();
            bundle.putInt("int_arg1", player.getCurrentPosition());
            bundle.putInt("int_arg2", player.getDuration());
            bundle.putInt("int_arg3", player.getBufferPercentage());
            onPlayerEvent(PlayerEvent.ON_TIMER_UPDATE, bundle);
        }
    };

    public PlayerController(Context context) {
        // Falls back to the context saved by PlayerManager.init; if init was never called this is
        // null.
        this.context = context != null ? context : PlayerManager.getContext();
        player.setEventListener(this::onPlayerEvent);
    }

    private void onPlayerEvent(int eventCode, Bundle bundle) {
        if (eventCode == PlayerEvent.ON_STATUS_CHANGE) {
            // 计时只在播放中进行
            timerHandler.removeCallbacks(timerTask);
            if (bundle.getInt("int_data") == SysMediaPlayer.STATE_STARTED) {
                timerHandler.post(timerTask);
            }
        }
        if (eventHandler != null) {
            eventHandler.onPlayerEvent(this, eventCode, bundle);
        }
        if (onPlayerEventListener != null) {
            onPlayerEventListener.onEvent(eventCode, bundle);
        }
    }

    /**
     * 设置计时事件间隔(毫秒)
     */
    public void setTimerInterval(int ms) {
        // Takes effect from the next tick, since timerTask reads the field each time it
        // reschedules.
        timerInterval = ms;
    }

    /**
     * 把画面加入容器
     */
    public void attachContainer(ViewGroup container) {
        if (renderView == null) {
            renderView = new SurfaceView(context);
            renderView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    player.setDisplay(holder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    player.setDisplay(null);
                }
            });
        }
        // addView throws for a view that already has a parent, so it is first removed from any
        // previous container; this lets the view move between containers.
        detachRenderView();
        container.addView(renderView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void detachRenderView() {
        if (renderView != null) {
            ViewParent parent = renderView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(renderView);
            }
        }
    }

    public void setEventHandler(PlayerEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setOnPlayerEventListener(EventListener onPlayerEventListener) {
        this.onPlayerEventListener = onPlayerEventListener;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * 从头播放当前数据源
     */
    public void play() {
        play(0);
    }

    /**
     * 从startMs处播放当前数据源
     */
    public void play(int startMs) {
        // setDataSource resets the player, so calling play again restarts the current source from
        // startMs.
        player.setDataSource(dataSource);
        // Preparation is asynchronous; SysMediaPlayer holds the following seek and start until
        // prepared, and ignores them if loading failed.
        player.prepareAsync();
        player.seekTo(startMs);
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        // Only a paused player is resumed, and start from PAUSED dispatches ON_RESUME rather than
        // ON_START.
        if (player.getState() == SysMediaPlayer.STATE_PAUSED) {
            player.start();
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(int ms) {
        player.seekTo(ms);
    }

    public void stop() {
        player.stop();
    }

    /**
     * 释放播放器，之后不再可用
     */
    public void destroy() {
        detachRenderView();
        player.release();
    }

}
