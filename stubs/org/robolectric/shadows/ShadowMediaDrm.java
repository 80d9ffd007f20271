// Stand-in for the device's Widevine CDM behind android.media.MediaDrm, a Robolectric shadow that Robolectric 4.18.1
// lacks (its MediaDrm gives nulls); registered by shadows= in src/test/resources/robolectric.properties. It keeps
// sessions and keys as a CDM does: a key request names the key ids of the init data's PSSH and the key type,
// {"kids":[..],"type":"temporary"|"persistent-license"} (key ids in base64url, as EME's clear key); a key response
// {"keys":[{"kid":..,"k":..}]} must hold every requested key (else DeniedByServerException), and the keys' statuses
// then reach the key status listener on the main looper, as a device posts them. An offline response gives a key set
// id that keeps the keys for every MediaDrm (restore, state, list, remove). A test may expire the keys of a MediaDrm
// (expireKeys) or leave the device unprovisioned (setUnprovisioned: NotProvisionedException until a provisioning
// response; the provisioning request names the test's address).
package org.robolectric.shadows;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsafen.android.internal.s2.DrmUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Robolectric shadow of MediaDrm that imitates a Widevine device, with sessions kept per MediaDrm
 * and offline key sets and the provisioning state shared by every instance.
 */
@Implements(MediaDrm.class)
public class ShadowMediaDrm {
    private static final Map<String, Map<String, String>> keySets = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final AtomicInteger counter = new AtomicInteger();
    private static volatile String provisioningUrl;

    @RealObject private MediaDrm realDrm;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private MediaDrm.OnKeyStatusChangeListener keyStatusListener;

    private static final class Session {
        final List<String> requested = new ArrayList<>();
        final Map<String, Integer> keys = new LinkedHashMap<>();
        int keyType;
    }

    /** Until a provisioning response comes, sessions are refused; the provisioning request names this address. */
    public static void setUnprovisioned(String provisioningAddress) {
        provisioningUrl = provisioningAddress;
    }

    /** The keys of this MediaDrm's sessions expire, as the device tells. */
    public void expireKeys() {
        for (Map.Entry<String, Session> entry : sessions.entrySet()) {
            entry.getValue().keys.replaceAll((kid, status) -> MediaDrm.KeyStatus.STATUS_EXPIRED);
            postStatuses(decode(entry.getKey()), entry.getValue());
        }
    }

    @Implementation
    protected void __constructor__(UUID uuid) throws UnsupportedSchemeException {
        if (!DrmUtils.WIDEVINE_UUID.equals(uuid)) throw new UnsupportedSchemeException("Not Widevine: " + uuid);
    }

    /**
     * Unlike a real device, which can answer false for a container type it cannot play, this stub
     * ignores mimeType and answers true for Widevine alone.
     */
    @Implementation
    protected static boolean isCryptoSchemeSupported(UUID uuid, String mimeType) {
        return DrmUtils.WIDEVINE_UUID.equals(uuid);
    }

    /**
     * The empty body means no MediaDrm events, such as a key-required event, ever reach the
     * listener in this stub, whereas a real device delivers them.
     */
    @Implementation
    protected void setOnEventListener(MediaDrm.OnEventListener listener) {
    }

    /**
     * The handler is ignored: key statuses are always posted on the main looper, whereas real
     * MediaDrm delivers them on the given handler.
     */
    @Implementation
    protected void setOnKeyStatusChangeListener(MediaDrm.OnKeyStatusChangeListener listener, Handler handler) {
        keyStatusListener = listener;
    }

    @Implementation
    protected byte[] openSession() throws NotProvisionedException {
        if (provisioningUrl != null) throw new NotProvisionedException("The device is not provisioned");
        byte[] sessionId = ("session-" + counter.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
        sessions.put(encode(sessionId), new Session());
        return sessionId;
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
                                                HashMap<String, String> optionalParameters) throws NotProvisionedException {
        Session session = session(scope);
        session.keyType = keyType;
        session.requested.clear();
        JsonArray kids = new JsonArray();
        for (UUID keyId : DrmUtils.INSTANCE.extractKeyIds(init)) {
            String kid = encode(ByteBuffer.allocate(16).putLong(keyId.getMostSignificantBits())
                    .putLong(keyId.getLeastSignificantBits()).array());
            session.requested.add(kid);
            kids.add(kid);
        }
        JsonObject request = new JsonObject();
        request.add("kids", kids);
        request.addProperty("type", keyType == MediaDrm.KEY_TYPE_OFFLINE ? "persistent-license" : "temporary");
        return create(MediaDrm.KeyRequest.class, request.toString().getBytes(StandardCharsets.UTF_8), "");
    }

    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) throws DeniedByServerException {
        Session session = session(scope);
        Map<String, String> given = new LinkedHashMap<>();
        try {
            String text = new String(response, StandardCharsets.UTF_8);
            for (JsonElement key : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("keys")) {
                given.put(key.getAsJsonObject().get("kid").getAsString(), key.getAsJsonObject().get("k").getAsString());
            }
        } catch (RuntimeException e) {
            throw new DeniedByServerException("Not a key response: " + e.getMessage());
        }
        if (!given.keySet().containsAll(session.requested)) throw new DeniedByServerException("A requested key is missing");
        for (String kid : session.requested) session.keys.put(kid, MediaDrm.KeyStatus.STATUS_USABLE);
        postStatuses(scope, session);
        if (session.keyType != MediaDrm.KEY_TYPE_OFFLINE) return new byte[0];
        byte[] keySetId = ("keyset-" + counter.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
        given.keySet().retainAll(session.requested);
        keySets.put(encode(keySetId), given);
        return keySetId;
    }

    @Implementation
    protected void restoreKeys(byte[] sessionId, byte[] keySetId) {
        Map<String, String> keys = keySets.get(encode(keySetId));
        if (keys == null) throw new IllegalArgumentException("Unknown key set id");
        Session session = session(sessionId);
        session.keyType = MediaDrm.KEY_TYPE_OFFLINE;
        for (String kid : keys.keySet()) session.keys.put(kid, MediaDrm.KeyStatus.STATUS_USABLE);
        postStatuses(sessionId, session);
    }

    @Implementation
    protected HashMap<String, String> queryKeyStatus(byte[] sessionId) {
        Session session = session(sessionId);
        HashMap<String, String> status = new HashMap<>();
        status.put("LicenseType", session.keyType == MediaDrm.KEY_TYPE_OFFLINE ? "Offline" : "Streaming");
        status.put("PlayAllowed", String.valueOf(session.keys.containsValue(MediaDrm.KeyStatus.STATUS_USABLE)));
        return status;
    }

    @Implementation
    protected void removeKeys(byte[] sessionId) {
        session(sessionId).keys.clear();
    }

    @Implementation
    protected void closeSession(byte[] sessionId) {
        sessions.remove(encode(sessionId));
    }

    @Implementation
    protected void release() {
        sessions.clear();
    }

    @Implementation
    protected int getOfflineLicenseState(byte[] keySetId) {
        return keySets.containsKey(encode(keySetId))
                ? MediaDrm.OFFLINE_LICENSE_STATE_USABLE : MediaDrm.OFFLINE_LICENSE_STATE_UNKNOWN;
    }

    @Implementation
    protected List<byte[]> getOfflineLicenseKeySetIds() {
        List<byte[]> ids = new ArrayList<>();
        synchronized (keySets) {
            for (String keySetId : keySets.keySet()) ids.add(decode(keySetId));
        }
        return ids;
    }

    @Implementation
    protected void removeOfflineLicense(byte[] keySetId) {
        keySets.remove(encode(keySetId));
    }

    @Implementation
    protected MediaDrm.ProvisionRequest getProvisionRequest() {
        return create(MediaDrm.ProvisionRequest.class, "provision-request".getBytes(StandardCharsets.UTF_8), provisioningUrl);
    }

    /**
     * Any non-empty response counts as valid provisioning here; a real device checks the response
     * and rejects one it cannot use.
     */
    @Implementation
    protected void provideProvisionResponse(byte[] response) throws DeniedByServerException {
        if (response == null || response.length == 0) throw new DeniedByServerException("Empty provisioning response");
        provisioningUrl = null;
    }

    private Session session(byte[] sessionId) {
        Session session = sessions.get(encode(sessionId));
        if (session == null) throw new IllegalStateException("No such session");
        return session;
    }

    private void postStatuses(byte[] sessionId, Session session) {
        List<MediaDrm.KeyStatus> statuses = new ArrayList<>();
        try {
            Constructor<MediaDrm.KeyStatus> constructor = MediaDrm.KeyStatus.class.getDeclaredConstructor(byte[].class, int.class);
            constructor.setAccessible(true);
            for (Map.Entry<String, Integer> key : session.keys.entrySet()) {
                statuses.add(constructor.newInstance(decode(key.getKey()), key.getValue()));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MediaDrm.OnKeyStatusChangeListener listener = keyStatusListener;
        if (listener != null) {
            // hasNewUsableKey is always true here, even after expireKeys marks every key expired,
            // whereas a device sets it only when a key has newly become usable.
            new Handler(Looper.getMainLooper()).post(() -> listener.onKeyStatusChange(realDrm, sessionId, statuses, true));
        }
    }

    // KeyRequest and ProvisionRequest: their data and default address
    private static <T> T create(Class<T> type, byte[] data, String defaultUrl) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T request = constructor.newInstance();
            for (Object[] field : new Object[][] {{"mData", data}, {"mDefaultUrl", defaultUrl}}) {
                Field f = type.getDeclaredField((String) field[0]);
                f.setAccessible(true);
                f.set(request, field[1]);
            }
            return request;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static byte[] decode(String text) {
        return Base64.getUrlDecoder().decode(text);
    }
}
