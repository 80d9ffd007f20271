/*
 * Provides a file-backed store of entries keyed by a string, spread across per-task directories
 * under a shared cache root. Each entry lives at root/<taskDir>/<currentDir>/<md5(key)>. Lookups
 * by key hash the key and probe every task directory, while filters and getAll read every file in
 * each task's subfolder. Every read, write and delete is queued on one static single-thread
 * executor shared by all collections, so operations run one at a time in submission order. Results
 * reach callbacks through the main-thread helper, and subclasses supply add and may replace the
 * Java-serialization read and write.
 */
package com.valsafen.android.core.cache.model.collection;

import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.core.cache.model.Entry;
import com.valsafen.android.core.player.Callback;
import com.valsafen.android.internal.collections.FileUtils;
import com.valsafen.android.internal.collections.HashUtil;
import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.collections.ThreadUtil;
import com.valsafen.android.internal.text.ConcatBuilder;
import com.valsafen.android.internal.util.Condition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Collection<E extends Entry> {
    /**
     * Every callback result in this class passes through this helper's runOrPost instead of being
     * invoked directly on the executor thread.
     */
    final protected static ThreadUtil mainThreadUtil = ThreadUtil.createMainThreadUtil();
    /**
     * Because this is static, all collection instances share one worker, and tasks from different
     * collections never run at the same time. A task that queues more work, as clear does, has
     * that work run after everything already queued.
     */
    final protected static ExecutorService executor = Executors.newSingleThreadExecutor();
    protected static final String LOG_TAG = "THEO_Cache";

    protected final String cachePath;
    /**
     * Name of the subfolder inside each task directory that holds this collection's files.
     */
    protected final String currentDir;

    protected Collection(String cachePath, String currentDir) {
        this.cachePath = cachePath;
        this.currentDir = currentDir;
    }

    public void clear() {
        Logger.logVerbose(LOG_TAG, this.getClass().getSimpleName() + " - clear");
        executor.execute(() -> {
            // Each directory returned for the cache root is treated as one task directory.
            File[] dirs = FileUtils.INSTANCE.getDirectories(this.cachePath);
            if (dirs == null) {
                return;
            }
            for (File dir : dirs) {
                String subDir = dir.getPath() + "/" + this.currentDir + "/";
                File[] files = FileUtils.INSTANCE.getFiles(subDir);
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    // Deletes are queued as separate executor tasks, so they run after this scan
                    // finishes, and a task with no subfolder for this collection is skipped.
                    removeEntryFromFile(file.getPath());
                }
            }
        });
    }

    public void contains(String key, Callback<Boolean> callback) {
        Logger.logVerbose(LOG_TAG, this.getClass().getSimpleName() + " - contains: " + key);
        this.getEntryWithKey(key, new Callback<E>() {
            @Override
            public void onError(ErrorCode errorCode, String errorMessage) {
                // A lookup error is reported as not contained instead of being passed on.
                mainThreadUtil.runOrPost(() -> callback.onSuccess(false));
            }

            @Override
            public void onSuccess(E result) {
                // A null entry maps to false; getEntryWithKey yields null when no task directory
                // has a readable file for the key.
                mainThreadUtil.runOrPost(() -> callback.onSuccess(result != null));
            }
        });
    }

    public abstract void add(String value);
    protected void filter(final Callback<ArrayList<E>> callback, Condition<E> condition) {
        executor.execute(() -> {
            ArrayList<E> list = new ArrayList<>();
            File[] dirs = FileUtils.INSTANCE.getDirectories(this.cachePath);
            if (dirs == null) {
                // With no directory listing for the root, the callback still fires, with an empty
                // list.
                mainThreadUtil.runOrPost(() -> callback.onSuccess(list));
                return;
            }
            for (File dir : dirs) {
                String currentDirectory = dir.getPath() + "/" + this.currentDir + "/";
                File[] files = FileUtils.INSTANCE.getFiles(currentDirectory);
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    // Files that are missing or fail to deserialize come back null and are
                    // skipped, so one bad file does not stop the scan.
                    E entry = getEntryFromFile(file.getPath());
                    if (entry == null) {
                        continue;
                    }
                    if (condition.check(entry)) {
                        list.add(entry);
                    }
                }
            }
            mainThreadUtil.runOrPost(() -> callback.onSuccess(list));
        });
    }

    public void filterByKey(String key, Callback<ArrayList<E>> callback) {
        Logger.logVerbose(LOG_TAG, this.getClass().getSimpleName() + " - filterByKey: " + key);
        // Compares the stored key exactly, and unlike getEntryWithKey it reads every file instead
        // of probing the hashed name.
        this.filter(callback, entry -> entry.getKey().equals(key));
    }

    public void getAll(Callback<ArrayList<E>> callback) {
        Logger.logVerbose(LOG_TAG, this.getClass().getSimpleName() + " - getAll");
        // Same scan as filter, but every readable entry is accepted.
        executor.execute(() -> {
            ArrayList<E> list = new ArrayList<>();
            File[] dirs = FileUtils.INSTANCE.getDirectories(this.cachePath);
            if (dirs == null) {
                mainThreadUtil.runOrPost(() -> callback.onSuccess(list));
                return;
            }
            for (File dir : dirs) {
                String subDir = dir.getPath() + "/" + this.currentDir + "/";
                File[] files = FileUtils.INSTANCE.getFiles(subDir);
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    E entry = getEntryFromFile(file.getPath());
                    if (entry == null) {
                        continue;
                    }
                    list.add(entry);
                }
            }
            mainThreadUtil.runOrPost(() -> callback.onSuccess(list));
        });
    }

    protected E getEntryFromFile(String filePath) {
        final File file = new File(filePath);

        if (!file.exists()) {
            return null;
        }
        E value;
        try (FileInputStream fis = new FileInputStream(file);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            value = (E) ois.readObject();
        } catch (final IOException e) {
            // Read failures are logged and turned into null, which every caller in this class
            // treats as absent.
            Logger.logError(LOG_TAG, ConcatBuilder.of("IOException reading from file: ", filePath, " | message: ").append(e.getMessage()).toString());
            return null;
        } catch (final ClassNotFoundException e) {
            Logger.logError(LOG_TAG, ConcatBuilder.of("ClassNotFoundException reading from file: ", filePath, " | message: ").append(e.getMessage()).toString());
            return null;
        }
        return value;
    }

    public void getEntryWithKey(String key, Callback<E> callback) {
        Logger.logVerbose(LOG_TAG, this.getClass().getSimpleName() + " - getEntryWithKey: " + key);
        executor.execute(() -> {
            File[] dirs = FileUtils.INSTANCE.getDirectories(cachePath);
            if (dirs == null) {
                mainThreadUtil.runOrPost(() -> callback.onSuccess(null));
                return;
            }
            for (File dir : dirs) {
                // The file name is the MD5 of the key, so the lookup probes one file per task
                // directory instead of reading them all.
                String fileName = dir.getPath() + "/" + currentDir + "/" + HashUtil.INSTANCE.md5(key);
                E entry = getEntryFromFile(fileName);
                if (entry != null) {
                    // Stops at the first task directory, in listing order, that has a readable
                    // file for this key, and later matches are ignored.
                    mainThreadUtil.runOrPost(() -> callback.onSuccess(entry));
                    return;
                }
            }
            // No match yields onSuccess(null), not onError.
            mainThreadUtil.runOrPost(() -> callback.onSuccess(null));
        });
    }

    protected void removeEntryFromFile(String filePath) {
        executor.execute(() -> {
            File file = new File(filePath);
            // Returning early keeps repeated removals of the same path quiet.
            if (!file.exists()) {
                return;
            }
            try {
                file.delete();
                Logger.logVerbose(LOG_TAG, "Deleting from file completed: " + filePath);
            } catch (final SecurityException e) {
                Logger.logError(LOG_TAG, ConcatBuilder.of("SecurityException deleting file: ", filePath, " | message: ").append(e.getMessage()).toString());
            }
        });
    }

    /**
     * Removes the key from every task directory, since the hash alone does not say which task owns
     * it, and each delete is queued as its own task.
     */
    public void removeEntryWithKey(String key) {
        Logger.logVerbose(LOG_TAG, this.getClass().getSimpleName() + " - remove: " + key);
        executor.execute(() -> {
            File[] dirs = FileUtils.INSTANCE.getDirectories(cachePath);
            if (dirs == null) {
                return;
            }
            for (File dir : dirs) {
                String fileName = dir.getPath() + "/" + currentDir + "/" + HashUtil.INSTANCE.md5(key);
                removeEntryFromFile(fileName);
            }
        });
    }

    protected void writeEntryToFile(String filePath, E entry) {
        executor.execute(() -> {
            final File file = new File(filePath);
            // Creates the task and collection subfolders on the first write, and an existing file
            // at the path is overwritten.
            file.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(file);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                // The entry is written with Java serialization to match the base getEntryFromFile,
                // so a subclass that changes one format has to change the other as well.
                oos.writeObject(entry);
                Logger.logVerbose(LOG_TAG, "Writing to file completed: " + filePath);
            } catch (final IOException e) {
                Logger.logError(LOG_TAG, ConcatBuilder.of("IOException writing to file: ", filePath, " | message: ").append(e.getMessage()).toString());
            }
        });
    }
}
