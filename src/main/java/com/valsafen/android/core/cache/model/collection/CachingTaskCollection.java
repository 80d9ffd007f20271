/*
 * Stores caching-task entries as UTF-8 JSON files instead of the Java-serialized form the base
 * collection uses, and overrides both the read and the write path so the two agree. Each entry is
 * filed under a directory named by the entry's id, in a cachingtasks subfolder, with the MD5 of
 * the entry key as its file name. Lookups by parameters, id or source description reuse the base
 * filter scan. Removal also deletes the whole task directory. All file work runs on the base
 * class's shared single-thread executor.
 */
package com.valsafen.android.core.cache.model.collection;

import com.valsafen.android.api.cache.CachingParameters;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.core.cache.model.CachingTaskEntry;
import com.valsafen.android.core.player.Callback;
import com.valsafen.android.internal.collections.FileUtils;
import com.valsafen.android.internal.collections.HashUtil;
import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.strings.TextAppender;
import com.valsafen.android.internal.text.ConcatBuilder;
import com.valsafen.android.internal.util.gson.ValsaFenSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class CachingTaskCollection extends Collection<CachingTaskEntry> {

    public CachingTaskCollection(String cachePath) {
        super(cachePath, "cachingtasks");
    }

    @Override
    public void add(String value) {
        Logger.logVerbose(LOG_TAG, "CachingTaskCollection add: " + value);
        // Parses the JSON and delegates, so a string and an entry object end up in the same file
        // layout.
        CachingTaskEntry entry = ValsaFenSerializer.fromJson(value, CachingTaskEntry.class);
        add(entry);
    }
    public void add(CachingTaskEntry entry) {
        Logger.logVerbose(LOG_TAG, "CachingTaskCollection add: " + entry.getId());
        String dir = entry.getId();
        // Hashing the key gives a fixed file name, so adding an entry with the same id and key
        // overwrites the earlier file.
        String fileName = HashUtil.INSTANCE.md5(entry.getKey());
        this.writeEntryToFile(this.cachePath + dir + "/" + this.currentDir + "/" + fileName, entry);
    }

    public void filterByCachingParameters(CachingParameters cachingParameters, Callback<ArrayList<CachingTaskEntry>> callback) {
        Logger.logVerbose(LOG_TAG, "CachingTaskCollection - filterByCachingParameters: " + cachingParameters);
        this.filter(callback, entry -> entry.getParameters().equals(cachingParameters));
    }

    public void filterById(String id, Callback<ArrayList<CachingTaskEntry>> callback) {
        Logger.logVerbose(LOG_TAG, "CachingTaskCollection - filterById: " + id);
        this.filter(callback, entry -> entry.getId().equals(id));
    }

    public void filterBySourceDescription(SourceDescription sourceDescription, Callback<ArrayList<CachingTaskEntry>> callback) {
        Logger.logVerbose(LOG_TAG, "CachingTaskCollection - filterBySourceDescription: " + sourceDescription);
        this.filter(callback, entry -> entry.getSourceDescription().equals(sourceDescription));
    }

    @Override
    public void removeEntryWithKey(String key) {
        super.removeEntryWithKey(key);
        // The base removal task queues its per-file deletes only when it runs, which puts them
        // behind this directory delete. The directory is therefore gone first, and those later
        // deletes fail the exists check and return.
        removeTaskDir(key);
    }

    private void removeTaskDir(String key) {
        executor.execute(() -> {
            // The key is used directly as the directory name, at the level where add uses an
            // entry's id.
            String dirPath = TextAppender.append(new StringBuilder(), this.cachePath, key);
            File dir = new File(dirPath);
            if (!dir.exists()) {
                return;
            }
            Logger.logVerbose(LOG_TAG, this.getClass().getSimpleName() + " - removingTask: " + dirPath);
            FileUtils.INSTANCE.deleteDirectory(dir);
        });
    }

    @Override
    protected CachingTaskEntry getEntryFromFile(String filePath) {
        final File file = new File(filePath);

        if (!file.exists()) {
            return null;
        }
        try {
            // Missing files give null above and unreadable ones are logged and give null below, so
            // the base scans skip them instead of failing.
            final byte[] jsonBytes = FilesCompat.readAllBytes(file);
            return ValsaFenSerializer.fromJson(new String(jsonBytes, StandardCharsets.UTF_8), CachingTaskEntry.class);
        } catch (final IOException e) {
            Logger.logError(LOG_TAG, ConcatBuilder.of("IOException reading from file: ", filePath, " | message: ").append(e.getMessage()).toString());
        }
        return null;
    }

    @Override
    protected void writeEntryToFile(String filePath, CachingTaskEntry entry) {
        executor.execute(() -> {
            final File file = new File(filePath);
            // Creates the task and cachingtasks folders on the first write, and FileOutputStream
            // then replaces any existing file contents.
            file.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(ValsaFenSerializer.toJson(entry).getBytes(StandardCharsets.UTF_8));
                Logger.logVerbose(LOG_TAG, "Writing to file completed: " + filePath);
            } catch (final IOException e) {
                Logger.logError(LOG_TAG, ConcatBuilder.of("IOException writing to file: ", filePath, " | message: ").append(e.getMessage()).toString());
            }
        });
    }
}
