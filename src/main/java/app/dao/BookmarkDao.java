/*
 * Lazily created singleton keeping a list of Bookmark objects as JSON in the file .bookmarks under
 * the directory HM.ensurePgFolder() returns; parsing, writing and corruption handling come from
 * JsonBaseDao.
 */
package app.dao;

import com.elrerex.app.privacygallery.hide.HM;
import com.elrerex.app.privacygallery.model.Bookmark;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class BookmarkDao extends JsonBaseDao {
    private static BookmarkDao instance;

    public static BookmarkDao getInstance() {
        synchronized (BookmarkDao.class) {
            if (instance == null) {
                instance = new BookmarkDao();
            }
        }

        return instance;
    }

    @Override
    public File getFile() {
        final File pgFolder = HM.ensurePgFolder();
        return new File(pgFolder, ".bookmarks");
    }

    @Override
    Type getItemType() {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds Bookmark objects
        // rather than maps.
        return new TypeToken<ArrayList<Bookmark>>() { }.getType();
    }
}
