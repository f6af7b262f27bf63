/*
 * Turns one folder on disk into an AdapterData. It lists and sorts the folder's entries, then adds
 * each entry's name, absolute path, subtext and type code to four lists in the same order. Folders
 * get a plural-aware count of their entries; files get a short formatted size and a type guessed
 * from the name.
 */
package com.soltanix.View;

import android.content.Context;
import android.text.format.Formatter;

import com.zallaria.libraries.R;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.browser.model.AdapterData;

/**
 * Reads a folder into the rows of the list: name, subtext (size of a file, count of a folder's
 * entries), type code (0 audio, 1 video, 2 picture, 3 other, 4 folder) and path.
 */
public class FileBrowserEngine {

    private Context mContext;

    public FileBrowserEngine(Context context) {
        mContext = context;
    }

    /**
     * @return the rows of the folder, or null when the file is not a folder.
     */
    public AdapterData buildAdapterData(File directory) {
        if (!directory.isDirectory()) {
            return null;
        }
        File[] files = directory.listFiles();
        // File sorts by path name, case-sensitive on Android, so "B.txt" comes before "a.txt".
        Arrays.sort(files);

        List<String> titles = new ArrayList<>();
        List<String> subTexts = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            titles.add(file.getName());
            paths.add(file.getAbsolutePath());
            if (file.isDirectory()) {
                String[] names = file.list();
                // A folder that can't be listed counts as 0 items instead of failing the whole
                // listing.
                int count = names == null ? 0 : names.length;
                subTexts.add(mContext.getResources().getQuantityString(R.plurals.soltanix_folder_items, count, count));
                types.add(4);
                continue;
            }
            subTexts.add(Formatter.formatShortFileSize(mContext, file.length()));
            // Only the name is looked at: "song.mp3" gives an audio/ type and code 0, while an
            // unknown extension gives null and code 3.
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            if (mime == null) {
                types.add(3);
            } else if (mime.startsWith("audio/")) {
                types.add(0);
            } else if (mime.startsWith("video/")) {
                types.add(1);
            } else if (mime.startsWith("image/")) {
                types.add(2);
            } else {
                types.add(3);
            }
        }
        return new AdapterData(titles, subTexts, types, paths);
    }
}
