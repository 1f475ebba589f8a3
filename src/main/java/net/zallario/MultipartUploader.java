/*
 * Declares uploads of a file, a string or a byte array to a URL. Each upload takes request
 * headers, a media type and a parameter name, and returns an OkHttp Response. The interface
 * extends Closeable, so callers can release the uploader once they are done with it.
 */
package net.zallario;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Uploads a file, a text or a byte array with the given request headers.
 */
public interface MultipartUploader extends Closeable {
    /**
     * Unlike uploadText and uploadBytes, this method declares no IOException.
     */
    public Response uploadFile(
            String url,
            Map mapReqHeaders,
            MediaType mediaType,
            String param,
            File srcFile);

    public Response uploadText(
            String url,
            Map mapReqHeaders,
            MediaType mediaType,
            String param,
            String text) throws IOException;
    public Response uploadBytes(
            String url,
            Map mapReqHeaders,
            MediaType mediaType,
            String param, byte[] data) throws IOException;
}
