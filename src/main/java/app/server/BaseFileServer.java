package app.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * An embedded HTTP server (NanoHTTPD) that starts listening on all interfaces as soon as it is
 * made, and answers with files it was given. stop() closes the port.
 */
public abstract class BaseFileServer extends NanoHTTPD {

    public BaseFileServer(int port) throws IOException {
        super(port);
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    protected Response serveFile(File file, String mimeType) {
        if (file == null || !file.isFile() || !file.canRead()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        try {
            return newFixedLengthResponse(Response.Status.OK, mimeType, new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
