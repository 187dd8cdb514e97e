/*
 * Streams a multipart body through a wrapper that reports the running byte count to a
 * ProgressListener after each write; the listener is called once per write, on the thread that
 * runs writeTo, and must not be null.
 */
package com.torvenia.trophy.ApiStructure;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart entity that tells its listener how many bytes have been written so far.
 */
public class AndroidMultiPartEntity extends MultipartEntity {
    private final ProgressListener listener;

    public AndroidMultiPartEntity(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(new FilterOutputStream(out) {
            long transferred = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Forwards the whole range in one call rather than FilterOutputStream's
                // byte-by-byte default, then reports the total so far: writes of 100 and 50 bytes
                // report 100, then 150.
                out.write(b, off, len);
                transferred += len;
                listener.transferred(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                listener.transferred(++transferred);
            }
        });
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}
