/*
 * Keeps a process-wide registry that maps string keys to content protection integrations and
 * routes JSON-encoded DRM certificate and license messages to them. Callers first register a
 * factory under a key with add, then call build with a JSON DRMConfiguration to create and store
 * that key's integration. Each on* method parses a JSON Request or Response, hands it to the
 * stored integration, and turns the integration's callback into a LicenseOrRequest whose type says
 * which field holds the payload. Both maps are static, so every caller shares them.
 */
package com.valsafen.android.core.player.drm;

import android.util.Base64;

import com.valsafen.android.api.contentprotection.CertificateRequestCallback;
import com.valsafen.android.api.contentprotection.CertificateResponseCallback;
import com.valsafen.android.api.contentprotection.ContentProtectionIntegration;
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory;
import com.valsafen.android.api.contentprotection.LicenseRequestCallback;
import com.valsafen.android.api.contentprotection.LicenseResponseCallback;
import com.valsafen.android.api.contentprotection.Request;
import com.valsafen.android.api.contentprotection.Response;
import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.api.source.drm.DRMConfiguration;
import com.valsafen.android.core.player.Callback;
import com.valsafen.android.internal.util.gson.ValsaFenSerializer;

import java.util.HashMap;
import java.util.Map;

public class NativeContentProtectionIntegrationBuilder {

    /**
     * Values written to LicenseOrRequest.type: request means the request field holds JSON, while
     * certificate and license both mean the license field holds Base64 bytes.
     */
    private static final String TYPE_REQUEST     = "request";
    private static final String TYPE_CERTIFICATE = "certificate";
    private static final String TYPE_LICENSE     = "license";

    /**
     * volatile lets the double-checked lock in getInstance hand a fully constructed instance to
     * threads that skip the synchronized block.
     */
    private static volatile NativeContentProtectionIntegrationBuilder singleton = null;

    /**
     * Adding a key again replaces its earlier factory, and build replaces an earlier integration
     * for the key in the same way.
     */
    private static final Map<String, ContentProtectionIntegrationFactory> keyToFactory = new HashMap<>();
    /**
     * Filled only by build, so every on* method needs build to have run for its key, or get
     * returns null and the call throws NullPointerException.
     */
    private static final Map<String, ContentProtectionIntegration> keyToIntegration = new HashMap<>();

    public static NativeContentProtectionIntegrationBuilder getInstance() {
        if (singleton == null) {
            synchronized (NativeContentProtectionIntegrationBuilder.class) {
                if (singleton == null) {
                    singleton = new NativeContentProtectionIntegrationBuilder();
                }
            }
        }
        return singleton;
    }

    public void add(
            String key,
            ContentProtectionIntegrationFactory contentProtectionIntegrationFactory
    ) {
        keyToFactory.put(key, contentProtectionIntegrationFactory);
    }

    public void build(String key, String drmConfigString) {
        ContentProtectionIntegrationFactory factory = keyToFactory.get(key);
        try {
            // The JSON is parsed before the factory runs. Any exception here, including a null
            // factory for a key never passed to add, is rethrown as IllegalArgumentException with
            // only this fixed message.
            ContentProtectionIntegration integration = factory.build(ValsaFenSerializer.fromJson(drmConfigString, DRMConfiguration.class));
            keyToIntegration.put(key, integration);
        }
        catch (Exception e) {
            throw new IllegalArgumentException("Could not deserialize DRMConfiguration.");
        }
    }

    public void onCertificateRequest(
            String rawRequest,
            String key,
            Callback<LicenseOrRequest> callback
    ) {
        // One LicenseOrRequest is made per call and filled by whichever callback method the
        // integration invokes, at whatever time it invokes it.
        final Request request = ValsaFenSerializer.fromJson(rawRequest, Request.class);
        final LicenseOrRequest response = new LicenseOrRequest();

        keyToIntegration.get(key).onCertificateRequest(
                request,
                new CertificateRequestCallback() {
                    @Override
                    public void request(Request request) {
                        // The integration handed back a request, which may differ from the one
                        // passed in, so it is serialized back to JSON into the request field.
                        response.setType(TYPE_REQUEST);
                        response.setRequest(ValsaFenSerializer.toJson(request));
                        callback.onSuccess(response);
                    }

                    @Override
                    public void error(Throwable error) {
                        // Errors on the certificate path use the license error code, and only the
                        // throwable's message is passed on.
                        callback.onError(ErrorCode.CONTENT_PROTECTION_LICENSE_ERROR, error.getMessage());
                    }

                    @Override
                    public void respond(byte[] certificate) {
                        response.setType(TYPE_CERTIFICATE);
                        // respond supplies certificate bytes directly instead of a request.
                        // Base64.DEFAULT wraps long lines and adds a trailing newline, so bytes
                        // 0x01 0x02 0x03 become "AQID\n".
                        response.setLicense(Base64.encodeToString(certificate, Base64.DEFAULT));
                        callback.onSuccess(response);
                    }
                }
        );
    }

    public void onCertificateResponse(
            String rawResponse,
            String key,
            Callback<LicenseOrRequest> callback
    ) {
        final Response response = ValsaFenSerializer.fromJson(rawResponse, Response.class);
        final LicenseOrRequest licenseOrRequest = new LicenseOrRequest();

        keyToIntegration.get(key).onCertificateResponse(
                response,
                new CertificateResponseCallback() {
                    @Override
                    public void respond(byte[] certificate) {
                        // The processed certificate goes into the license field under type
                        // certificate, the same shape as the respond path of onCertificateRequest.
                        licenseOrRequest.setType(TYPE_CERTIFICATE);
                        licenseOrRequest.setLicense(Base64.encodeToString(certificate, Base64.DEFAULT));
                        callback.onSuccess(licenseOrRequest);
                    }

                    @Override
                    public void error(Throwable error) {
                        callback.onError(ErrorCode.CONTENT_PROTECTION_LICENSE_ERROR, error.getMessage());
                    }
                });
    }

    public void onLicenseRequest(
            String rawRequest,
            String key,
            Callback<LicenseOrRequest> callback
    ) {
        // Same flow as onCertificateRequest, but it calls the integration's license hook, and a
        // direct respond is tagged license rather than certificate.
        final Request request = ValsaFenSerializer.fromJson(rawRequest, Request.class);
        final LicenseOrRequest response = new LicenseOrRequest();

        keyToIntegration.get(key).onLicenseRequest(
                request,
                new LicenseRequestCallback() {
                    @Override
                    public void request(Request request) {
                        response.setType(TYPE_REQUEST);
                        response.setRequest(ValsaFenSerializer.toJson(request));
                        callback.onSuccess(response);
                    }

                    @Override
                    public void error(Throwable error) {
                        callback.onError(ErrorCode.CONTENT_PROTECTION_LICENSE_ERROR, error.getMessage());
                    }

                    @Override
                    public void respond(byte[] license) {
                        response.setType(TYPE_LICENSE);
                        response.setLicense(Base64.encodeToString(license, Base64.DEFAULT));
                        callback.onSuccess(response);
                    }
                }
        );
    }

    public void onLicenseResponse(
            String rawResponse,
            String key,
            Callback<LicenseOrRequest> callback
    ) {
        // Mirrors onCertificateResponse for licenses: the processed license bytes come back
        // Base64-encoded under type license.
        final Response response = ValsaFenSerializer.fromJson(rawResponse, Response.class);
        final LicenseOrRequest licenseOrRequest = new LicenseOrRequest();

        keyToIntegration.get(key).onLicenseResponse(
                response,
                new LicenseResponseCallback() {
                    @Override
                    public void respond(byte[] license) {
                        licenseOrRequest.setType(TYPE_LICENSE);
                        licenseOrRequest.setLicense(Base64.encodeToString(license, Base64.DEFAULT));
                        callback.onSuccess(licenseOrRequest);
                    }

                    @Override
                    public void error(Throwable error) {
                        callback.onError(ErrorCode.CONTENT_PROTECTION_LICENSE_ERROR, error.getMessage());
                    }
                });
    }
}
