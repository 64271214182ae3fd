/*
 * Wraps a multipart HTTP body so that writing it out reports upload progress. writeTo passes the
 * caller's stream through CountingOutputStream, which forwards every byte unchanged and, after
 * each write, hands the running byte total to the listener that was set when writeTo began. The
 * listener is optional; with none set, the body is written just as the plain MultipartEntity
 * writes it.
 */
package com.dortero.gearwrench;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultiPartEntity extends MultipartEntity {
    private UploadProgressListener uploadProgressListener;

    public CustomMultiPartEntity() {
    }

    public CustomMultiPartEntity(HttpMultipartMode mode) {
        super(mode);
    }

    public CustomMultiPartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
        super(mode, boundary, charset);
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A new counter is made on every call, so each write of the body counts from zero and uses
        // whatever listener is set at that moment.
        super.writeTo(new CountingOutputStream(outstream, uploadProgressListener));
    }

    public UploadProgressListener getUploadProgressListener() {
        return uploadProgressListener;
    }

    public void setUploadProgressListener(UploadProgressListener uploadProgressListener) {
        this.uploadProgressListener = uploadProgressListener;
    }


    public static class CountingOutputStream extends FilterOutputStream {
        private final UploadProgressListener uploadProgressListener;
        /**
         * Running total of bytes written so far; with 1000 bytes already sent, a 4096-byte chunk
         * makes the listener receive 5096.
         */
        private long transferred;


        public CountingOutputStream(OutputStream out, UploadProgressListener listener) {
            super(out);
            this.uploadProgressListener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            if (uploadProgressListener != null) {
                uploadProgressListener.transferred(this.transferred);
            }
        }


        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            if (uploadProgressListener != null) {
                uploadProgressListener.transferred(this.transferred);
            }
        }
    }
}
