/*
 * Lazily created singleton holding the list of Configure entries as JSON in .cfg1 under the
 * directory HM.ensurePgFolder() returns. Each mutating helper reads the whole list through
 * getItems, changes it in memory and writes it back with setItems while holding this instance's
 * lock, so read-modify-write sequences on the shared instance do not interleave. Entries are
 * matched by origFolderPath or hideFolderName rather than by equals.
 */
package app.dao;

import com.elrerex.app.privacygallery.hide.HM;
import com.elrerex.app.privacygallery.model.Configure;
import com.elrerex.app.privacygallery.model.Folder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ConfigureDao extends JsonBaseDao {
    private static ConfigureDao instance;

    public static ConfigureDao getInstance() {
        synchronized (ConfigureDao.class) {
            if (instance == null) {
                instance = new ConfigureDao();
            }
        }

        return instance;
    }

    @Override
    public File getFile() {
        final File pgFolder = HM.ensurePgFolder();
        return new File(pgFolder, ".cfg1");
    }

    @Override
    public synchronized ArrayList getItems() {
        return super.getItems();
    }

    @Override
    Type getItemType() {
        return new TypeToken<ArrayList<Configure>>() { }.getType();
    }

    @Override
    public void setItems(ArrayList Items) {
        super.setItems(Items);
    }

    /**
     * Removes only the first entry whose origFolderPath equals c's; returns false for a null c, an
     * empty list or no match, and writes the file only when something was removed.
     */
    public synchronized boolean removeConfigure(Configure c) {
        ArrayList<Configure> a = getItems();
        if (a == null || a.size() == 0 || c == null) {
            return false;
        }
        int foundIndex = -1;
        for (int i = 0; i < a.size(); i++) {
            Configure tmp = a.get(i);
            if (c.origFolderPath.equals(tmp.origFolderPath)) {
                foundIndex = i;
                break;
            }
        }
        if (foundIndex != -1) {
            a.remove(foundIndex);
            setItems(a);
            return true;
        }

        return false;
    }

    /**
     * The match ignores case, so "Abc" and "abc" count as the same hide folder name.
     */
    public synchronized boolean containsHideFolderName(String hideFolderName) {
        ArrayList<Configure> curArrList = getItems();
        for (Configure tmp: curArrList) {
            if (tmp.hideFolderName.equalsIgnoreCase(hideFolderName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Visible folders are skipped entirely. For a hidden one, every entry with the same
     * origFolderPath gets curCount as its image unread count when mediaType is 0, otherwise as its
     * video unread count.
     */
    public synchronized void updateUnreadCount(Folder theFolder, int curCount) {
        if (theFolder.visible) {
            return;
        }
        ArrayList<Configure> curArrCfg = getItems();
        for (Configure curCfg: curArrCfg) {
            if (curCfg.origFolderPath.equals(theFolder.origFolderPath)) {
                if (theFolder.mediaType == 0) {
                    curCfg.imgUnread = curCount;
                } else {
                    curCfg.vidUnread = curCount;
                }
            }
        }
        setItems(curArrCfg);
    }
}
