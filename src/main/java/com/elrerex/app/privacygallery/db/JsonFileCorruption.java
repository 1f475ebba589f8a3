/*
 * Unchecked IllegalStateException that also carries a public file path beside its message and
 * cause.
 */
package com.elrerex.app.privacygallery.db;

public class JsonFileCorruption extends IllegalStateException {

    public String filePath;
    public JsonFileCorruption (String filePath, String msg, Throwable t) {
        super(msg, t);
        this.filePath = filePath;
    }
}
