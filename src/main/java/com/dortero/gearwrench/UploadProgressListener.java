package com.dortero.gearwrench;

/**
 * Told the running count of bytes sent by a CustomMultiPartEntity upload.
 */
public interface UploadProgressListener
{
    void transferred(long num);
}
