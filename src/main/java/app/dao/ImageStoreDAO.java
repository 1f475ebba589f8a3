/*
 * Lazily created single image store that keeps its records in a .mediastore_img file inside the
 * folder returned by HM.ensurePgFolder, inheriting all record handling.
 */
package app.dao;

import com.elrerex.app.privacygallery.hide.HM;

import java.io.File;

public class ImageStoreDAO extends MediaStoreDAO {
    private static ImageStoreDAO instance;

    public static ImageStoreDAO getInstance() {
        synchronized (ImageStoreDAO.class) {
            if (instance == null) {
                instance = new ImageStoreDAO();
            }
        }
        return instance;
    }

    @Override
    public File getFile() {
        return new File(HM.ensurePgFolder(), ".mediastore_img");
    }
}
