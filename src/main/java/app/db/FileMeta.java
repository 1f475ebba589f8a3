/*
 * Mutable row holding one file's path, rating and media type.
 */
package app.db;

public class FileMeta {
    public String filePath;
    public int rating;
    public int mediaType;
}
