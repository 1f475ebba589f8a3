package net.zallario;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import p7.g_2;
import p7.i_2;

/**
 * Uploads a file, a text or a byte array with the given request headers.
 */
public interface MultipartUploader extends Closeable {
    /**
     * Unlike uploadText and uploadBytes, this declares no checked IOException.
     */
    public g_2 uploadFile(
            String url,
            Map mapReqHeaders,
            i_2 mediaType,
            String param,
            File srcFile);

    /**
     * Because the interface extends Closeable, callers own the uploader and should close it when
     * they are done.
     */
    public g_2 uploadText(
            String url,
            Map mapReqHeaders,
            i_2 mediaType,
            String param,
            String text) throws IOException;
    public g_2 uploadBytes(
            String url,
            Map mapReqHeaders,
            i_2 mediaType,
            String param, byte[] data) throws IOException;
}
