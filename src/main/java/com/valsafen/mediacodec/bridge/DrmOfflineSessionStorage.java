/*
 * Remembers offline Widevine licences in two private preference files: keySets maps a key id
 * string to its Base64 key set id, and tasks maps a task id to its comma-joined key ids.
 * getInstance builds the single instance lazily and returns null until the app context exists. A
 * key set is removed from MediaDrm only when no key id in keySets still maps to it; saveSessions
 * checks this for key sets it overwrites, and removeTaskDrmData for key ids that no other task
 * lists. Every public method locks the instance, so each read, check and write runs whole.
 */
package com.valsafen.mediacodec.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaDrm;
import android.os.Build;
import android.util.Base64;

import com.valsafen.android.core.jsenv.AppContextHelper;
import com.valsafen.android.internal.s2.DrmUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Where offline licences are found again: key id to key set id, and caching task to its key ids, in the app's
 * shared preferences. None until the app's context is known.
 */
public final class DrmOfflineSessionStorage {
    private static DrmOfflineSessionStorage instance;

    private final SharedPreferences keySets;
    private final SharedPreferences tasks;

    private DrmOfflineSessionStorage(Context context) {
        keySets = context.getSharedPreferences("ValsaFenDrmKeySets", Context.MODE_PRIVATE);
        tasks = context.getSharedPreferences("ValsaFenDrmTasks", Context.MODE_PRIVATE);
    }

    public static synchronized DrmOfflineSessionStorage getInstance() {
        Context context = AppContextHelper.getSingleTon().getContext();
        // A null context leaves instance null; a later call tries again.
        if (instance == null && context != null) {
            instance = new DrmOfflineSessionStorage(context);
        }
        return instance;
    }

    public synchronized byte[] getOfflineKeySetId(UUID keyId) {
        String keySetId = keySets.getString(keyId.toString(), null);
        return keySetId == null ? null : Base64.decode(keySetId, Base64.NO_WRAP);
    }

    /** Keeps the key set for these key ids; a key set they replace and no other key id holds is released. */
    public synchronized void saveSessions(List<UUID> keyIds, byte[] keySetId, MediaDrm mediaDrm) {
        List<byte[]> replaced = new ArrayList<>();
        SharedPreferences.Editor editor = keySets.edit();
        for (UUID keyId : keyIds) {
            // Reads the committed value, not the editor's pending one.
            byte[] old = getOfflineKeySetId(keyId);
            if (old != null && !Arrays.equals(old, keySetId)) {
                replaced.add(old);
            }
            editor.putString(keyId.toString(), Base64.encodeToString(keySetId, Base64.NO_WRAP));
        }
        // Committed before releasing so releaseIfUnused sees the new mapping: if A and B map to K1
        // and A is saved with K2, K1 stays because B still holds it.
        editor.commit();
        for (byte[] old : replaced) {
            releaseIfUnused(mediaDrm, old);
        }
    }

    public synchronized void saveTaskDrmData(String taskId, List<UUID> keyIds) {
        StringBuilder ids = new StringBuilder();
        for (UUID keyId : keyIds) {
            ids.append(ids.length() == 0 ? "" : ",").append(keyId);
        }
        // Overwrites the task's earlier list without releasing anything; an empty list stores an
        // empty string.
        tasks.edit().putString(taskId, ids.toString()).commit();
    }

    /** Forgets the task's key ids; the licences of those no other task holds are removed. */
    public synchronized void removeTaskDrmData(String taskId) {
        String ids = tasks.getString(taskId, null);
        // Dropped first so isHeldByTask only sees the other tasks.
        tasks.edit().remove(taskId).commit();
        if (ids == null || ids.isEmpty()) {
            return;
        }
        List<byte[]> released = new ArrayList<>();
        for (String keyId : ids.split(",")) {
            if (!isHeldByTask(keyId)) {
                byte[] keySetId = getOfflineKeySetId(UUID.fromString(keyId));
                keySets.edit().remove(keyId).commit();
                if (keySetId != null) {
                    released.add(keySetId);
                }
            }
        }
        if (released.isEmpty()) {
            return;
        }
        try {
            // Exceptions from removing a licence also land in the catch below.
            MediaDrm mediaDrm = new MediaDrm(DrmUtils.WIDEVINE_UUID);
            try {
                for (byte[] keySetId : released) {
                    releaseIfUnused(mediaDrm, keySetId);
                }
            } finally {
                mediaDrm.release();
            }
        } catch (Exception e) {
            // no Widevine here: nothing can hold the licences
        }
    }

    private boolean isHeldByTask(String keyId) {
        for (Object ids : tasks.getAll().values()) {
            // Matches whole ids after splitting, not substrings.
            if (Arrays.asList(String.valueOf(ids).split(",")).contains(keyId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both sides use NO_WRAP Base64, so equal bytes give equal strings.
     */
    private void releaseIfUnused(MediaDrm mediaDrm, byte[] keySetId) {
        String encoded = Base64.encodeToString(keySetId, Base64.NO_WRAP);
        for (Map.Entry<String, ?> entry : keySets.getAll().entrySet()) {
            if (encoded.equals(entry.getValue())) {
                return;
            }
        }
        // removeOfflineLicense exists from Android 10 (API 29); below that the licence is left in
        // place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mediaDrm.removeOfflineLicense(keySetId);
        }
    }
}
