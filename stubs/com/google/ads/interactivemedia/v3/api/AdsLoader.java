// Stand-in for Google IMA's AdsLoader (the IMA SDK; see ImaSdkFactory). requestAds GETs the ad tag and reads the VAST
// answer's inline linear ads (id, ad system, creative id and universal ad id, duration, skip offset, first media file)
// into one pod, played where the content is when requested; requestStream GETs the DAI stream from the stream server,
// the system property "ima.dai.server" (none set: an error), at "/vod/<content source id>/<video id>" or
// "/live/<asset key>", answered as {"url": .., "cuePoints": [{"start": s, "end": s, "ads": [ids]}]}: each break's ads
// share it evenly. The answer reaches the listeners on the main looper: a manager, or an AdErrorEvent when the
// request fails or its answer can't be read.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public final class AdsLoader {
    private final AdDisplayContainer adDisplayContainer;
    private final StreamDisplayContainer streamDisplayContainer;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private volatile boolean released;

    AdsLoader(AdDisplayContainer adDisplayContainer, StreamDisplayContainer streamDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
        this.streamDisplayContainer = streamDisplayContainer;
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    /**
     * In this stub, release only stops answers still in flight from reaching the listeners, which
     * is checked when they reach the main looper; requests already started still run. IMA's
     * release frees the loader's resources instead.
     */
    public void release() {
        released = true;
    }

    public void requestAds(AdsRequest request) {
        VideoProgressUpdate content = request.getContentProgressProvider().getContentProgress();
        double timeOffset = Math.max(0, content.getCurrentTimeMs()) / 1000.0;
        load(() -> {
            List<Ad> ads = readVast(get(request.getAdTagUrl()));
            for (int i = 0; i < ads.size(); i++) {
                ads.get(i).adPodInfo = new AdPodInfo(i + 1, ads.size(), timeOffset, -1);
            }
            return new AdsManagerLoadedEvent(new AdsManager(ads, adDisplayContainer.player), null);
        });
    }

    public void requestStream(StreamRequest request) {
        load(() -> {
            String server = System.getProperty("ima.dai.server");
            if (server == null) throw new IOException("no stream server (ima.dai.server)");
            JSONObject stream = new JSONObject(new String(get(server + "/" + request.path).readAllBytes(), "UTF-8"));
            List<CuePoint> cuePoints = new ArrayList<>();
            List<List<Ad>> breaks = new ArrayList<>();
            JSONArray cues = stream.getJSONArray("cuePoints");
            for (int i = 0; i < cues.length(); i++) {
                JSONObject cue = cues.getJSONObject(i);
                double start = cue.getDouble("start"), end = cue.getDouble("end");
                cuePoints.add(new CuePoint(Math.round(start * 1000), Math.round(end * 1000)));
                JSONArray ids = cue.getJSONArray("ads");
                List<Ad> ads = new ArrayList<>();
                for (int n = 0; n < ids.length(); n++) {
                    Ad ad = new Ad(ids.getString(n), "DAI", null, (end - start) / ids.length(), -1, new UniversalAdId[0], null, 0, 0, 0);
                    ad.adPodInfo = new AdPodInfo(n + 1, ids.length(), start, end - start);
                    ads.add(ad);
                }
                breaks.add(ads);
            }
            StreamManager manager = new StreamManager(stream.getString("url"), cuePoints, breaks, streamDisplayContainer.player);
            return new AdsManagerLoadedEvent(null, manager);
        });
    }

    // Runs the request off the main thread and hands its manager, or its error, to the listeners on the main looper
    private void load(Callable<AdsManagerLoadedEvent> request) {
        new Thread(() -> {
            AdsManagerLoadedEvent loaded = null;
            AdError error = null;
            try {
                loaded = request.call();
            } catch (Exception e) {
                error = new AdError("Ads could not be loaded: " + e.getMessage(), e);
            }
            AdsManagerLoadedEvent event = loaded;
            AdErrorEvent errorEvent = error == null ? null : new AdErrorEvent(error);
            main.post(() -> {
                if (released) return;
                if (event != null) {
                    for (AdsLoadedListener listener : loadedListeners) listener.onAdsManagerLoaded(event);
                } else {
                    for (AdErrorEvent.AdErrorListener listener : errorListeners) listener.onAdError(errorEvent);
                }
            });
        }, "ima-ads-loader").start();
    }

    private static InputStream get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != 200) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            return new ByteArrayInputStream(in.readAllBytes());
        }
    }

    // The inline linear ads of a VAST document
    private static List<Ad> readVast(InputStream answer) throws Exception {
        Element vast = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(answer).getDocumentElement();
        if (!"VAST".equals(vast.getTagName())) throw new IOException("not a VAST document: <" + vast.getTagName() + ">");
        List<Ad> ads = new ArrayList<>();
        NodeList adElements = vast.getElementsByTagName("Ad");
        for (int i = 0; i < adElements.getLength(); i++) {
            Element ad = (Element) adElements.item(i);
            Element linear = first(ad, "Linear");
            Element media = first(ad, "MediaFile");
            // An ad without InLine, Linear and MediaFile is skipped here, so a wrapper ad is
            // dropped rather than followed. IMA follows VAST wrappers to the inline ads they point
            // to.
            if (first(ad, "InLine") == null || linear == null || media == null) continue;
            Element id = first(ad, "UniversalAdId");
            String skip = linear.getAttribute("skipoffset");
            ads.add(new Ad(ad.getAttribute("id"), text(first(ad, "AdSystem")), first(ad, "Creative").getAttribute("id"),
                    seconds(text(first(linear, "Duration"))), skip.isEmpty() ? -1 : seconds(skip),
                    id == null ? new UniversalAdId[0] : new UniversalAdId[]{new UniversalAdId(id.getAttribute("idRegistry"), text(id))},
                    new AdMediaInfo(text(media)), number(media, "width"), number(media, "height"), number(media, "bitrate")));
        }
        if (ads.isEmpty()) throw new IOException("no inline linear ad in the VAST answer");
        return ads;
    }

    private static Element first(Element parent, String tag) {
        return (Element) parent.getElementsByTagName(tag).item(0);
    }

    private static String text(Element element) {
        return element == null ? null : element.getTextContent().trim();
    }

    private static int number(Element element, String attribute) {
        String value = element.getAttribute(attribute);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    // hh:mm:ss(.mmm)
    private static double seconds(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]);
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
