/*
 * Lazily created single video store that keeps its records in a .mediastore_vid file inside the
 * folder returned by HM.ensurePgFolder, inheriting all record handling.
 */
package app.dao;

import com.elrerex.app.privacygallery.hide.HM;

import java.io.File;

public class VideoStoreDAO extends MediaStoreDAO {
    private static VideoStoreDAO instance;

    public static VideoStoreDAO getInstance() {
        synchronized (VideoStoreDAO.class) {
            if (instance == null) {
                instance = new VideoStoreDAO();
            }
        }
        return instance;
    }

    @Override
    public File getFile() {
        return new File(HM.ensurePgFolder(), ".mediastore_vid");
    }
}
