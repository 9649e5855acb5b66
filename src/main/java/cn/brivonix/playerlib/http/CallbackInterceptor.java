/*
 * OkHttp interceptor that reports download progress as a whole percentage. intercept lets the
 * request proceed, then swaps in a wrapper body whose source counts bytes as they are read and
 * calls the callback only when the percentage changes, so nothing is reported until the body is
 * consumed.
 */
package cn.brivonix.playerlib.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 读取响应时回调下载进度(0~100)
 */
public class CallbackInterceptor implements Interceptor {

    private final ProgressCallback callback;

    public CallbackInterceptor(ProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        // With no callback or no body the response passes through unchanged, so the wrapper never
        // needs null checks for either.
        if (callback == null || body == null) {
            return response;
        }
        return response.newBuilder()
                .body(new ProgressResponseBody(body, callback))
                .build();
    }

    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody body;
        private final ProgressCallback callback;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressCallback callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The forwarding source is built once, so its byte count and last percentage carry
            // over across repeated source() calls.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long totalRead;
                    // Starting at -1 makes the first read report, even when it computes 0.
                    private int lastProgress = -1;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        int progress;
                        if (read == -1) {
                            // End of stream reports 100 even when the length was unknown.
                            progress = 100;
                        } else {
                            totalRead += read;
                            long length = contentLength();
                            // Example: 250 of 1000 bytes gives 25. With length -1 or 0 the last
                            // value is kept, so nothing fires until end of stream.
                            progress = length > 0 ? (int) (totalRead * 100 / length) : lastProgress;
                        }
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            callback.onProgress(progress);
                        }
                        return read;
                    }
                });
            }
            return source;
        }
    }

}
