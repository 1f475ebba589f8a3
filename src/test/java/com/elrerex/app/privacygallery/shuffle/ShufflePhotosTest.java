/*
 * Checks that the shuffle-all screen lists each hidden photo exactly once. The test writes three
 * JPEGs in two folders, hides every image folder through HM and collects the paths HM lists as
 * invisible. It then opens ShufflePhotosActivity through openShuffleAll from a plain host
 * activity. Finally it polls the main looper until the pager's adapter has items and compares the
 * adapter's photo paths with the hidden set.
 */
package com.elrerex.app.privacygallery.shuffle;

import static org.junit.Assert.assertEquals;
import de.greenrobot.event.EventBus;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.dao.MediaDao;
import com.elrerex.app.privacygallery.R;
import com.elrerex.app.privacygallery.hide.HM;
import shuffle.ShufflePhotosAdapter;
import stubs.media.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class ShufflePhotosTest {

    private Activity folderList;

    @Before
    public void setUp() {
        // EventBus.getDefault() outlives a test, and its main-thread poster can stay stuck on a message the looper reset dropped
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // HM is a singleton kept across tests, so it is reset. The media provider is then
        // registered under the media authority for MediaDao.
        ReflectionHelpers.setStaticField(HM.class, "instance", null);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        folderList = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theShuffleTileListsEveryHiddenPhotoOnce() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        photo(new File(ext, "DCIM/Camera/IMG_1.jpg"));
        photo(new File(ext, "DCIM/Camera/IMG_2.jpg"));
        photo(new File(ext, "Pictures/Trip/beach.jpg"));
        HM hm = HM.getInstance(folderList);
        // The test goes on only if hideFolders returns null.
        assertNull(hm.hideFolders(folderList, MediaDao.getImageFolders(folderList)));
        Set<String> hidden = new HashSet<>();
        // Folders of type 0 are gathered, and the casts expect HM to hand back Folder and
        // MediaFile objects.
        for (Object folder : hm.getFoldersByType(0)) {
            for (Object file : HM.listInvisibleItems(folderList, (com.elrerex.app.privacygallery.model.Folder) folder, true)) {
                hidden.add(((com.elrerex.app.privacygallery.model.MediaFile) file).filePath);
            }
        }
        // Three distinct paths show that all three photos were hidden before the screen opens.
        assertEquals(3, hidden.size());

        // openShuffleAll takes two views, passed here as fresh views made on the host. The screen
        // is recorded as a started intent and built below.
        ShufflePhotosActivity.openShuffleAll(folderList, new View(folderList), new ImageView(folderList));
        Intent started = shadowOf(folderList).getNextStartedActivity();
        assertNotNull(started);
        ShufflePhotosActivity shuffle = Robolectric.buildActivity(ShufflePhotosActivity.class, started).setup().get();
        ViewPager2 pager = shuffle.findViewById(R.id.viewpager);
        ShufflePhotosAdapter adapter = (ShufflePhotosAdapter) pager.getAdapter();
        // The adapter fills only after the screen starts, so the main looper is idled every 20 ms
        // for up to 10 seconds until it has items.
        long end = System.currentTimeMillis() + 10000;
        while (adapter.getItemCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<String> shown = new ArrayList<>();
        for (ShuffleItem item : adapter.getPhotos()) {
            shown.add(item.getFile().filePath);
        }
        // A size of 3, an equal set of paths and no duplicate among the shown paths together prove
        // that each hidden photo appears exactly once.
        assertEquals(3, shown.size());
        assertEquals(hidden, new HashSet<>(shown));
        assertTrue(shown.size() == new HashSet<>(shown).size());
    }

    private static void photo(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A small blank bitmap compressed to JPEG gives a readable image file.
        Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }
}
