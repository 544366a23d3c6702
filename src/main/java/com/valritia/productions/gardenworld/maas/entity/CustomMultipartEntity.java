/*
 * Wraps an Apache HttpClient MultipartEntity so that an upload reports its progress. writeTo hands
 * the parent a counting stream, and every write through that stream forwards the bytes and then
 * gives the listener the running total. The total lives in the counting stream, so it starts again
 * from 0 on each writeTo call.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 上传时报告已发送字节数的 multipart 请求体
 */
@SuppressWarnings("deprecation")
public class CustomMultipartEntity extends MultipartEntity {

    /**
     * Must be non-null, because each counting write calls it directly.
     */
    private final ProgressListener listener;

    public CustomMultipartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Wrapping at this level counts every byte the parent writes, boundaries and part headers
        // as well as file data.
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    public interface ProgressListener {
        /** num：到目前为止已写出的字节数 */
        void transferred(long num);
    }

    private static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long transferred = 0;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Writes straight to out rather than calling super.write. FilterOutputStream's array
            // write loops over write(int), which would count each byte there and then add len
            // again.
            out.write(b, off, len);
            // Example: writes of 4096 and then 1000 bytes report 4096 and then 5096. Because
            // counting happens after out.write, a write that throws is not counted.
            transferred += len;
            listener.transferred(transferred);
        }

        @Override
        public void write(int b) throws IOException {
            // Single-byte writes are counted too, so the total stays exact however the parent
            // chooses to write.
            out.write(b);
            transferred++;
            listener.transferred(transferred);
        }
    }
}
