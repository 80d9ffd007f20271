/*
 * Decides whether a codec method counts as blacklisted on this device by reading a JSON resource
 * whose top-level keys are CodecMethod names. Each key holds an array of entries pairing a
 * DeviceProperty name with regex patterns and an optional whitelist flag that defaults to false.
 * parseEntries turns these into BlacklistEntry objects, isBlocked picks the first whose property
 * value matches, and the answer is cached per method until clearCache.
 */
package com.valsafen.android.internal.mediacodec;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaCodecBlacklist
{
    public static final String BLACKLIST_ASSET = "ValsaFen/mediacodec.blacklist.json";
    public static Map<CodecMethod, Boolean> cache;

    public static boolean isCodecBlacklisted(CodecMethod usage, String codecName) {
        // Codecs whose name starts with OMX.google are never blacklisted; any other name gets the
        // cached per-method result, which does not depend on the name.
        if (codecName.startsWith("OMX.google")) {
            return false;
        }
        if (cache == null) {
            cache = new HashMap<>();
        }
        // Only a successful load is cached, so after a failure the next call reads the resource
        // again.
        if (cache.get(usage) == null) {
            try {
                InputStream blacklistStream = MediaCodecBlacklist.class.getClassLoader().getResourceAsStream(BLACKLIST_ASSET);
                String blacklistString = readTextAndClose(blacklistStream);
                JSONObject blacklistJSON = new JSONObject(blacklistString);
                List<BlacklistEntry> blacklist = parseEntries(blacklistJSON.getJSONArray(usage.name()));
                cache.put(usage, isBlocked(blacklist));
            }
            catch (Exception x) {
                // Any failure, such as a missing resource or a method key absent from the JSON,
                // reports the codec as blacklisted.
                return true;
            }
        }
        Boolean blacklisted = cache.get(usage);
        return blacklisted != null && blacklisted;
    }

    public static void clearCache() {
        cache = null;
    }

    public static boolean isBlocked(List<BlacklistEntry> entries) {
        Boolean blacklisted = null;
        for (BlacklistEntry entry : entries) {
            // Once an entry has matched, later entries are skipped, so order decides: entries
            // [whitelist match, blacklist match] give false. An entry whose property value is null
            // never matches.
            if (blacklisted == null) {
                for (String regex : entry.patterns) {
                    if (entry.key.getValue() != null && entry.key.getValue().matches(regex)) {
                        blacklisted = !entry.whitelist;
                        break;
                    }
                }
            }
        }
        // No matching entry, including an empty list, means not blacklisted.
        return blacklisted != null ? blacklisted : false;
    }

    public static List<BlacklistEntry> parseEntries(JSONArray array) throws JSONException {
        List<BlacklistEntry> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // An element that is not an object throws out of the loop and fails the whole load;
            // only entries that parseEntry rejects are dropped.
            JSONObject entry = array.getJSONObject(i);
            try {
                list.add(parseEntry(entry));
            }
            catch (JSONException x) {
                // skip entries that cannot be parsed
            }
        }
        return list;
    }

    public static BlacklistEntry parseEntry(JSONObject entry) throws JSONException {
        String property = entry.getString(BlacklistKey.property.name());
        JSONArray array = entry.getJSONArray(BlacklistKey.regexs.name());
        String[] regexs = new String[array.length()];
        for (int j = 0; j < regexs.length; j++) {
            regexs[j] = array.getString(j);
        }
        boolean whitelist = entry.optBoolean(BlacklistKey.whitelist.name(), false);
        try {
            DeviceProperty key = DeviceProperty.valueOf(property);
            return new BlacklistEntry(key, regexs, whitelist);
        }
        catch (IllegalArgumentException x) {
            // An unknown property name becomes a JSONException so that parseEntries skips just
            // this entry.
            throw new JSONException("Cannot parse BlacklistKey  [" + BlacklistKey.property.name() + "]");
        }
    }

    public static String readText(InputStream input) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            text.append(line);
        }
        reader.close();
        return text.toString();
    }

    public static String readTextAndClose(InputStream input) throws Exception {
        String text = readText(input);
        input.close();
        return text;
    }
}
