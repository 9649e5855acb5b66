/*
 * Drives an android.media.MediaPlayer through a state number kept with setState and getState; most
 * control calls check it first and do nothing where MediaPlayer would reject them. A start or seek
 * requested while still preparing is stored in two fields and applied in the prepared callback, so
 * callers can chain setDataSource, prepareAsync, seekTo and start without waiting.
 */
package cn.brivonix.playerlib.player;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

import cn.brivonix.playerlib.entity.DataSource;
import cn.brivonix.playerlib.event.BundleFactory;
import cn.brivonix.playerlib.event.PlayerEvent;

/**
 * 基于系统MediaPlayer的播放器
 */
public class SysMediaPlayer extends AbstractPlayer {

    private static final String TAG = "SysMediaPlayer";

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_PLAYBACK_COMPLETE = 6;
    public static final int STATE_END = 7;

    /**
     * One MediaPlayer for the object's whole life: setDataSource resets and reuses it, and release
     * ends it.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    //准备完成后开始播放
    private boolean startOnPrepared;
    //准备完成后跳转的位置
    private int startPosition;

    public SysMediaPlayer() {
        // Runs when preparation finishes: the pending seek is applied before the pending start, so
        // playback begins at the requested position.
        mediaPlayer.setOnPreparedListener(mp -> {
            setState(STATE_PREPARED);
            if (startPosition > 0) {
                mediaPlayer.seekTo(startPosition);
                startPosition = 0;
            }
            if (startOnPrepared) {
                start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            setState(STATE_PLAYBACK_COMPLETE);
            dispatchEvent(PlayerEvent.ON_PLAY_COMPLETE, BundleFactory.obtain());
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            Bundle bundle = BundleFactory.obtain();
            bundle.putInt("int_arg1", percent);
            updateBuffering(percent, bundle);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "error: " + what + ", " + extra);
            startOnPrepared = false;
            setState(STATE_ERROR);
            // 已处理，不再回调播放完成
            return true;
        });
    }

    /**
     * 是否处于可播放控制的状态
     */
    private boolean isPrepared() {
        int state = getState();
        return state == STATE_PREPARED || state == STATE_STARTED
                || state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETE;
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        // Pending start and seek belonged to the previous source, so they are cleared along with
        // the reset.
        startOnPrepared = false;
        startPosition = 0;
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(dataSource.getData());
            setState(STATE_INITIALIZED);
        } catch (IOException e) {
            Log.e(TAG, "setDataSource: " + dataSource.getData(), e);
            // An unreadable source leaves the state ERROR, so later prepareAsync, start and seekTo
            // do nothing.
            setState(STATE_ERROR);
        }
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void prepareAsync() {
        // State stays INITIALIZED until the prepared callback, which is why start and seekTo treat
        // INITIALIZED as still preparing.
        if (getState() == STATE_INITIALIZED) {
            mediaPlayer.prepareAsync();
        }
    }

    /**
     * 开始播放；准备中则在准备完成后开始，从暂停开始即为恢复播放
     */
    @Override
    public void start() {
        // Read before start changes it, so the event can tell a resume from a fresh start.
        int state = getState();
        if (isPrepared()) {
            // A direct start satisfies any deferred one, so the prepared callback does not start
            // again.
            startOnPrepared = false;
            mediaPlayer.start();
            setState(STATE_STARTED);
            dispatchEvent(state == STATE_PAUSED ? PlayerEvent.ON_RESUME : PlayerEvent.ON_START,
                    BundleFactory.obtain());
        } else if (state == STATE_INITIALIZED) {
            // Deferred: the prepared callback calls start again, which then takes the first
            // branch.
            startOnPrepared = true;
        }
    }

    @Override
    public void pause() {
        // Cleared in any state, so pausing while preparing cancels the deferred start.
        startOnPrepared = false;
        if (getState() == STATE_STARTED) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
            dispatchEvent(PlayerEvent.ON_PAUSE, BundleFactory.obtain());
        }
    }

    @Override
    public boolean isPlaying() {
        return getState() == STATE_STARTED;
    }

    @Override
    public void stop() {
        // While preparing, only the deferred start is cancelled; preparation still completes into
        // PREPARED.
        startOnPrepared = false;
        if (isPrepared()) {
            mediaPlayer.stop();
            // STOPPED is outside isPrepared and is not INITIALIZED, so start and seekTo do nothing
            // until a new setDataSource.
            setState(STATE_STOPPED);
        }
    }

    /**
     * 跳转；准备中则在准备完成后跳转
     */
    @Override
    public void seekTo(int position) {
        if (isPrepared()) {
            mediaPlayer.seekTo(position);
        } else if (getState() == STATE_INITIALIZED) {
            // A later call overwrites an earlier one; only the last position is applied.
            startPosition = position;
        }
    }

    @Override
    public int getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        mediaPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * 释放播放器
     */
    public void release() {
        startOnPrepared = false;
        mediaPlayer.release();
        // END is outside every state check, so start, pause, stop, seekTo and the position queries
        // do nothing afterwards.
        setState(STATE_END);
    }

}
