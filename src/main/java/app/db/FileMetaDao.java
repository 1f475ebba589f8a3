package app.db;

import java.util.List;

public interface FileMetaDao {
    // Entries of the given media type whose path starts with parentDir
    List<FileMeta> getByPathPrefix(String parentDir, int type);

    /**
     * Returns 0 when no entry has the type.
     */
    int countByMediaType(int type);

    /**
     * A conflicting row is replaced instead of failing.
     */
    void insert(FileMeta meta);

    void delete(FileMeta meta);

    // Most recently inserted entry of the given media type
    FileMeta getLatestByMediaType(int mediaType);

    List<FileMeta> getAllByMediaType(int mediaType);
}
