package cn.brivonix.playerlib.http;

/**
 * 进度回调
 */
public interface ProgressCallback {

    /**
     * 进度回调
     */
    void onProgress(int progress);

}
