/*
 * Wraps an OkHttp ResponseBody so that reading it reports progress. The constructor reports 0
 * bytes at once, and source() lazily wraps the inner source in a counting ForwardingSource. Each
 * read passes the running byte count and the content length to the DownloadProgressInterface.
 */
package com.dormerio.util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressDownloader extends ResponseBody
{

    ResponseBody responseBody;
    DownloadProgressInterface progressCallback;
    BufferedSource bufferedSource;

    public ProgressDownloader(ResponseBody responseBody, DownloadProgressInterface progressCallback) {
        this.responseBody = responseBody;
        this.progressCallback = progressCallback;

        progressCallback.onProgress(0, responseBody.contentLength());
    }

    @Override
    public MediaType contentType()
    {
        return responseBody.contentType();
    }

    @Override
    public long contentLength()
    {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source()
    {
        // The buffered source is built once and cached, so repeated calls share the same counter
        // instead of restarting at 0.
        if (bufferedSource != null)
            return bufferedSource;
        bufferedSource = Okio.buffer(source(responseBody.source()));
        return bufferedSource;
    }


    // wraps the source so every read reports the progress
    public Source source(Source source){
        return new ForwardingSource(source) {
            long totalRead = 0;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long readCount = super.read(sink, byteCount);
                // End of stream returns -1, which adds nothing. Example: reads of 8192 and 4000
                // bytes followed by -1 report 8192, 12192, and 12192 again.
                totalRead += readCount != -1 ? readCount : 0;

                progressCallback.onProgress(totalRead, responseBody.contentLength());

                return readCount;
            }
        };
    }

    public interface DownloadProgressInterface{
        void onProgress(long readcount, long totalbytes);
    }

}
