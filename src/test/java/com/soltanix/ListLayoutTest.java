/*
 * Puts a folder holding a GIF, a PNG and a text file on external storage, then shows it with
 * FileBrowserView inside ListLayoutView. It checks each row's type tag and the folder icon, and
 * waits for Glide to fill the PNG thumbnail. It then expects a toast refusing the text file, opens
 * the folder, and expects the GIF's absolute path to reach the NavigationListener.
 */
package com.soltanix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.soltanix.ListLayout.ListAdapter;
import com.soltanix.ListLayout.ListLayoutView;
import com.soltanix.View.FileBrowserView;
import com.soltanix.View.NavigationListener;
import com.zallaria.fake.AppTestCase;
import com.zallaria.fake.ui.image.PickerTest;
import com.zallaria.libraries.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The file browser view that picks GIF files. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListLayoutTest extends AppTestCase {

    @Test
    public void listsFolderOpensSubfolderPicksGifAndRefusesOtherFiles() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        File gifs = new File(root, "gifs");
        gifs.mkdirs();
        File gif = new File(gifs, "anim.gif");
        Files.write(gif.toPath(), PickerTest.GIF);
        // The image bytes come from PickerTest, so the PNG row has something to load as a
        // thumbnail.
        Files.write(new File(root, "a.png").toPath(), PickerTest.png(8, 8, Color.GREEN));
        Files.write(new File(root, "notes.txt").toPath(), "x".getBytes());
        Context context = RuntimeEnvironment.getApplication();
        FileBrowserView browser = new FileBrowserView(context, null);
        ListLayoutView layout = new ListLayoutView(context, null, browser);
        List<String> picked = new ArrayList<>();
        // Only getImagePath matters here; the other two callbacks are left empty.
        layout.setNavigationListener(new NavigationListener() {
            public void onNewDirLoaded(File dir) {
            }

            public void onFileFolderOpenFailed(File file) {
            }

            public void getImagePath(String path) {
                picked.add(path);
            }
        });
        layout.createView(browser);
        ListView list = browser.findViewById(R.id.file_browser_list_view);
        ListAdapter adapter = (ListAdapter) list.getAdapter();

        // Rows are found by title rather than fixed positions, so the test does not depend on the
        // adapter's ordering.
        int png = adapter.getTitles().indexOf("a.png");
        int folder = adapter.getTitles().indexOf("gifs");
        int text = adapter.getTitles().indexOf("notes.txt");
        View folderRow = adapter.getView(folder, null, list);
        // getTag returns Object, so this compares boxed Integers, and a tag of any other numeric
        // type would fail.
        assertEquals(4, folderRow.getTag(R.string.type));
        // Drawables loaded from the same resource share a ConstantState, so this checks the icon
        // resource without comparing pixels.
        assertSame(context.getDrawable(R.mipmap.icon_folderblue).getConstantState(),
                ((ImageView) folderRow.findViewById(R.id.listViewLeftIcon)).getDrawable().getConstantState());
        assertEquals(3, adapter.getView(text, null, list).getTag(R.string.type));
        View pngRow = adapter.getView(png, null, list);
        assertEquals(2, pngRow.getTag(R.string.type));
        ImageView thumbnail = pngRow.findViewById(R.id.listViewLeftIcon);
        // Glide loads off the main thread, and its crossfade may wrap the result in a
        // TransitionDrawable whose layer 1 holds the new image, so the check unwraps it first.
        waitFor(() -> {
            Drawable drawable = thumbnail.getDrawable();
            return (drawable instanceof TransitionDrawable ? ((TransitionDrawable) drawable).getDrawable(1) : drawable) instanceof GlideBitmapDrawable;
        });

        list.performItemClick(adapter.getView(text, null, list), text, text);
        assertEquals("Only GIF files can be picked", ShadowToast.getTextOfLatestToast());
        // Opening the folder reloads the adapter, leaving only the GIF as its one title.
        list.performItemClick(folderRow, folder, folder);
        assertEquals(Collections.singletonList("anim.gif"), adapter.getTitles());
        // Position 0 is the only row left, and the listener receives the file's absolute path.
        list.performItemClick(adapter.getView(0, null, list), 0, 0);
        assertEquals(Collections.singletonList(gif.getAbsolutePath()), picked);
    }
}
