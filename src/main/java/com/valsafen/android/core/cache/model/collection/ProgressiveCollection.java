/*
 * Stores progressive media as files named by the MD5 hash of their URL or key, under a "media"
 * folder inside subdirectories of the cache path. createFile builds the path and its parent
 * folders on the calling thread. Append, lookup and removal run on one single-thread executor, so
 * they execute one at a time in submission order. Lookups hand their result to
 * mainThreadUtil.runOrPost instead of returning it.
 */
package com.valsafen.android.core.cache.model.collection;

import com.valsafen.android.core.player.Callback;
import com.valsafen.android.internal.collections.FileUtils;
import com.valsafen.android.internal.collections.HashUtil;
import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.collections.ThreadUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProgressiveCollection {
    /**
     * Single worker thread, so queued appends to the same file never interleave and removals run
     * after writes queued before them.
     */
    private final ExecutorService executor;
    private final String cachePath;
    private final String currentDir = "media";
    private final ThreadUtil mainThreadUtil;

    public ProgressiveCollection(String cachePath) {
        this.cachePath = cachePath;
        executor = Executors.newSingleThreadExecutor();
        mainThreadUtil = ThreadUtil.createMainThreadUtil();
    }

    public void append(File file, byte[] data) {
        Logger.logVerbose("THEO_Cache", "ProgressiveCollection append: " + file.getPath());
        // Queued rather than written now, so the file may not hold this data yet when append
        // returns.
        executor.execute(() -> FileUtils.INSTANCE.write(file, data, true));
    }

    public File createFile(String defaultPath, String url) {
        Logger.logVerbose("THEO_Cache", "ProgressiveCollection createFile: " + url);
        // No separator is added between cachePath and defaultPath: cachePath "/c/" and defaultPath
        // "abc" give /c/abc/media/<md5 of url>. getPathWithKey only finds this file if defaultPath
        // names a direct subdirectory of cachePath and the key equals url.
        String path = this.cachePath + defaultPath + "/" + currentDir + "/" + HashUtil.INSTANCE.md5(url);

        File file = new File(path);
        // Creates any missing parent folders so that a later append has somewhere to write.
        file.getParentFile().mkdirs();
        return file;
    }

    public void getPathWithKey(String key, Callback<String> callback) {
        Logger.logVerbose("THEO_Cache", "ProgressiveCollection - getPathWithKey: " + key);
        executor.execute(() -> {
            File[] directories = FileUtils.INSTANCE.getDirectories(this.cachePath);
            // With no directory list the callback still fires, with null.
            if (directories == null) {
                mainThreadUtil.runOrPost(() -> callback.onSuccess(null));
                return;
            }

            // Checks directories in the order getDirectories returns them and reports only the
            // first match.
            for (File file : directories) {
                String path = file.getPath() + "/" + currentDir + "/" + HashUtil.INSTANCE.md5(key);
                File mediaFile = new File(path);

                if (mediaFile.exists()) {
                    mainThreadUtil.runOrPost(() -> callback.onSuccess(path));
                    return;
                }
            }
            // Reached when no directory holds the hashed file.
            mainThreadUtil.runOrPost(() -> callback.onSuccess(null));
        });
    }

    public void removeWithKey(String key) {
        Logger.logVerbose("THEO_Cache", "ProgressiveCollection - remove: " + key);
        executor.execute(() -> {
            File[] directories = FileUtils.INSTANCE.getDirectories(this.cachePath);
            if (directories == null) {
                return;
            }

            String path;
            for (File file : directories) {
                path = file.getPath() + "/" + currentDir + "/" + HashUtil.INSTANCE.md5(key);
                // Every subdirectory gets a deletion task, whether or not the file exists there.
                removeFromFile(path);
            }
        });
    }

    private void removeFromFile(String path) {
        // Submitted from inside the removeWithKey task to the same single thread, so deletions
        // only start after the scan loop has finished.
        executor.execute(() -> {
            File file = new File(path);
            // A missing file is a silent no-op.
            if (!file.exists()) {
                return;
            }

            try {
                file.delete();
                Logger.logVerbose("THEO_Cache", "Deleting from file completed: " + path);
            } catch (SecurityException e) {
                Logger.logError("THEO_Cache", "SecurityException deleting file: " + path + " | message: " + e.getMessage());
            }
        });
    }
}
