/*
 * Playback operations a player exposes: supplying a DataSource, asynchronous preparation, start,
 * pause, stop and seek, queries for position, duration and playing status, and setters for the
 * output surface or holder, audio stream type and volume.
 */
package cn.brivonix.playerlib.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import cn.brivonix.playerlib.entity.DataSource;

public interface PlayerControl {

    //设置数据源
    void setDataSource(DataSource dataSource);

    //设置音频流类型
    void setAudioStreamType(int streamType);

    //异步准备
    void prepareAsync();

    //开始 
    void start();

    //暂停
    void pause();

    boolean isPlaying();

    //停止
    void stop();

    //跳转
    void seekTo(int position);

    //获取当前的播放位置
    int getCurrentPosition();

    //获取视频总时长
    int getDuration();

    //设置surfaceHolder
    void setDisplay(SurfaceHolder surfaceHolder);

    //设置surface
    void setSurface(Surface surface);

    //声音大小
    void setVolume(float leftVolume, float rightVolume);

}
