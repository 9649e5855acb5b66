/*
 * Serializable holder for one playback source: the string passed to the media player as its data
 * source, plus a title.
 */
package cn.brivonix.playerlib.entity;

import java.io.Serializable;

/**
 * 播放数据源
 */
public class DataSource implements Serializable {

    //文件路径
    private String data;
    private String title;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
