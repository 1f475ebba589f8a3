/*
 * Declares counting, inserting, listing and deleting of StarredFlick rows, looked up by file path
 * and millisecond offset.
 */
package app.db;

import java.util.List;

public interface  StarredFlickDao {
    int countByPathAndOffset(String filePath, long offsetMS);

    void deleteByPathAndOffset(String filePath, long offsetMS);

    void deleteByPath(String filePath);

    int count();

    void insertAll(StarredFlick... starredFlick);

    // All entries, newest uid first
    List<StarredFlick> getAll();
}
