package cn.brivonix.playerlib.event;

/**
 * 播放器事件码
 */
public final class PlayerEvent {

    //开始播放
    public static final int ON_START = -99004;
    //暂停
    public static final int ON_PAUSE = -99005;
    //恢复播放
    public static final int ON_RESUME = -99006;
    //播放完成
    public static final int ON_PLAY_COMPLETE = -99016;
    //计时更新: int_arg1 当前位置, int_arg2 总时长, int_arg3 缓冲百分比
    public static final int ON_TIMER_UPDATE = -99019;
    //播放器状态改变: int_data 状态
    public static final int ON_STATUS_CHANGE = -99031;

    private PlayerEvent() {
    }

}
