/*
 * Base for file-backed DAOs that keep a whole list as one JSON array: subclasses supply the file
 * and the Gson element type, and each add or remove reads the full list, changes it in memory and
 * rewrites the full file through writeItems. The mutating methods are synchronized on the
 * instance, so one read-modify-write cycle does not interleave with another on the same DAO.
 */
package app.dao;

import com.elrerex.app.privacygallery.db.JsonFileCorruption;
import com.elrerex.tool.util.IOUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import app.log.CrashHandler;
import app.log.AppLog;

public abstract class JsonBaseDao {
    public abstract File getFile();

    abstract Type getItemType();

    /**
     * A missing file yields an empty list. Unparseable JSON moves the file aside to its name plus
     * .cr, or deletes it if the rename fails, and then throws JsonFileCorruption, which must be
     * unchecked since no throws clause is declared; once the file is gone, later calls start from
     * an empty list. A null parse result also becomes an empty list.
     */
    public synchronized ArrayList getItems() {
        File dbFile = getFile();
        if (!dbFile.isFile()) {
            AppLog.e("JsonBaseDAO", "db not exist. " + dbFile);
            return new ArrayList();
        }
        String curJson = IOUtil.readFileToString(dbFile);
        Gson gson = new Gson();
        ArrayList items;
        try {
            items = gson.fromJson(curJson, getItemType());
        } catch (JsonSyntaxException jse) {
            final String path = dbFile.getAbsolutePath();
            File dstFile = new File(dbFile.getParentFile(), dbFile.getName() + ".cr");
            if (dbFile.renameTo(dstFile)) {
                AppLog.v("JsonBaseDAO", "move dbFile to .cr to avoid future corruption.");
            } else {
                dbFile.delete();
                AppLog.v("JsonBaseDAO", "getItems: deleted dbFile because it can't be renamed.");
            }
            CrashHandler.reset();
            throw new JsonFileCorruption(path, curJson, jse);
        }
        if (items != null) {
            return items;
        } else {
            return new ArrayList();
        }
    }

    /**
     * Returns the stored element equal to target, not target itself, so callers can remove the
     * exact instance held in the list.
     */
    private Object findItem(Object target, ArrayList items) {
        for (Object item: items) {
            if (item.equals(target)) {
                return item;
            }
        }
        return null;
    }

    private String itemsToString(ArrayList items) {
        if (items == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        buf.append("{");
        for (Object item: items) {
            buf.append(item).append(" ");
        }
        return buf.append("}").toString();
    }

    protected synchronized void writeItems(ArrayList items) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(items);
        IOUtil.writeFileAtomically(getFile(), jsonStr);
    }

    /**
     * An equal existing item is removed and the new one appended, so a replaced item moves to the
     * end: [a, b, c] with b2 equal to b becomes [a, c, b2].
     */
    public synchronized void addOrReplace(Object item) {
        ArrayList allItems = getItems();

        final Object existingItem = findItem(item, allItems);
        if (existingItem != null) {
            AppLog.d("JsonBaseDAO", "replace existing item " + existingItem + " with " + item);
            allItems.remove(existingItem);
        }
        allItems.add(item);
        writeItems(allItems);
    }

    public synchronized void append(Object item) {
        ArrayList allItems = getItems();
        allItems.add(item);
        writeItems(allItems);
    }

    /**
     * Removes only the first equal element and rewrites the file only on a match.
     */
    public synchronized boolean remove(Object item) {
        final ArrayList allItems = getItems();
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).equals(item)) {
                allItems.remove(i);
                writeItems(allItems);
                return true;
            }
        }
        return false;
    }

    public synchronized void addAll(ArrayList items) {
        final ArrayList allItems = getItems();
        allItems.addAll(items);
        writeItems(allItems);
    }

    /**
     * Not synchronized itself; a miss logs the whole list via itemsToString and returns null.
     */
    public Object find(Object item) {
        final ArrayList allItems = getItems();
        Object foundItem = findItem(item, allItems);
        if (foundItem == null) {
            AppLog.w("JsonBaseDAO", "item not found. item:" + item + " not in items:" + itemsToString(allItems));
        }
        return foundItem;
    }

    public void setItems(ArrayList items) {
        writeItems(items);
    }
}
