/*
 * Every obtain call returns a new, empty Bundle for an event payload.
 */
package cn.brivonix.playerlib.event;

import android.os.Bundle;

/**
 * 事件数据
 */
public final class BundleFactory {

    private BundleFactory() {
    }

    public static Bundle obtain() {
        return new Bundle();
    }

}
