/*
 * A response body wrapper that passes type and length through but reads its bytes via a counting
 * source, reporting percent progress to the listener found for its URL. The buffered source is
 * built lazily on the first source() call and reused, so all reads share one running total.
 */
package com.zallaria.fake.extension.glide;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 包装原响应体，读取时向该url对应的监听回调下载进度。
 */
public final class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;

    /**
     * Created on the first source() call and reused; building a second one would restart byte
     * counting.
     */
    private BufferedSource bufferedSource;

    private ProgressListener listener;

    /**
     * The listener is taken from the shared map once, here; if it is null, bytes are counted but
     * nothing is reported.
     */
    public ProgressResponseBody(String url, ResponseBody responseBody) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
        this.responseBody = responseBody;
        // 根据url获取相应的progressListener
        listener = ProgressInterceptor.Companion.getListeners().get(url);
    }

    @Override public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override public long contentLength() {
        return responseBody.contentLength();
    }

    @Override public BufferedSource source() {
        if (bufferedSource == null) {
            BufferedSource source = responseBody.source();
            Intrinsics.checkExpressionValueIsNotNull(source, "responseBody.source()");
            bufferedSource = Okio.buffer(new ProgressSource(source));
        }
        if (bufferedSource == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return bufferedSource;
    }

    private final class ProgressSource extends ForwardingSource {

        // 当前读取字节数
        private long totalBytesRead = 0L;

        // 上次回调的进度
        private int lastProgress = 0;

        ProgressSource(Source source) {
            super(source);
            Intrinsics.checkParameterIsNotNull(source, "source");
        }

        @Override public long read(Buffer sink, long byteCount) throws IOException {
            Intrinsics.checkParameterIsNotNull(sink, "sink");
            long bytesRead = super.read(sink, byteCount);
            // 这个字节是已经读到的
            // 读完返回-1
            long fullLength = responseBody.contentLength();
            // At the end the total is forced to contentLength, so even with an unknown length of
            // -1 the clearing check below matches and drops the listener.
            if (bytesRead == -1L) { // this source is exhausted
                // 已读完
                totalBytesRead = fullLength;
            } else {
                totalBytesRead += bytesRead;
            }
            // Whole percent of contentLength read so far, e.g. 2500 of 10000 bytes gives 25. An
            // unknown length (-1) keeps the last percent until the end, which counts as 100.
            int progress = fullLength > 0 ? (int) (100f * totalBytesRead / fullLength) : bytesRead == -1L ? 100 : lastProgress;

            // Only changes are reported, so many reads within the same percent trigger a single
            // call; an initial 0 is never reported because lastProgress starts at 0.
            if (progress != lastProgress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            // With a known length this fires on the read that reaches it exactly, so later reads
            // report nothing.
            if (listener != null && totalBytesRead == fullLength) {
                // 读完后清除监听。
                listener = null;
            }
            lastProgress = progress;
            return bytesRead;
        }
    }

}
