/*
 * Gathers static helpers that sit between the MediaTailor SDK's ad data and the player's advert
 * model. Pritenix is started from SSAI properties and started again only when its settings change,
 * with the last config kept in a static field shared by every caller. Ad data becomes a VAST
 * ad-choices icon by parsing the XML of a matching extension with XPath. It becomes an interactive
 * creative by scanning companion ads and sorting their tracking beacons. The remaining methods map
 * integer levels and event names onto SDK enums and render ad data as short log text, with times
 * converted from seconds.
 */
package com.alletec.doris.ext.mediatailor.ssai;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.media3.common.util.Log;

import com.amazon.mediatailorsdk.AdData;
import com.amazon.mediatailorsdk.NonLinearAdsData;
import com.alletec.doris.common.ad.interactive.InteractiveAdCreative;
import com.alletec.doris.common.ad.interactive.InteractiveAdManager;
import com.alletec.doris.common.ad.sdk.AdvertBreakClip;
import com.alletec.doris.common.ad.sdk.AdvertBuilders;
import com.alletec.doris.common.ad.sdk.AdvertSessionManager;
import com.alletec.doris.entity.AmtSsaiProperties;
import com.alletec.doris.utils.DateTimeUtils;
import com.alletec.doris.utils.ParseUtils;

import io.pritenix.sdk.Config;
import io.pritenix.sdk.Pritenix;
import io.pritenix.sdk.logs.LogLevel;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers for MediaTailor SSAI: Pritenix setup, log level mapping, the ad-choices icon,
 * interactive companion creatives and compact log strings.
 */
public class ExoDorisAmtSsaiUtil {

    /**
     * Log tag taken from the class's simple name, used by the XML parsing error logs below.
     */
    private static final String TAG = ExoDorisAmtSsaiUtil.class.getSimpleName();

    /**
     * Holds the config last passed to Pritenix init, so repeated calls with the same settings do
     * not init again.
     */
    private static Config currentDzConfig;

    /**
     * Private so the class is used only through its static methods.
     */
    private ExoDorisAmtSsaiUtil() {
    }

    /**
     * Reads the config id and production flag from the properties and maps their integer log level
     * through getDzLogLevel, so an unknown level becomes OFF before the comparison below.
     */
    static void maybeInitPritenix(AmtSsaiProperties properties) {
        maybeInitPritenix(properties.getDzConfigId(), properties.isProduction(), getDzLogLevel(properties.getDzLogLevel()));
    }

    /**
     * Called again with the same three values, this does nothing; the stored config is a static
     * field, so every caller in the process shares the check.
     */
    static void maybeInitPritenix(String dzConfigId, boolean isProduction, LogLevel logLevel) {
        if (!TextUtils.isEmpty(dzConfigId)) {
            // Init runs again only when the id, the production flag or the log level differs from
            // the last config. An empty id leaves both Pritenix and the stored config untouched.
            if (currentDzConfig == null || !dzConfigId.equals(currentDzConfig.getConfigurationId())
                    || isProduction != currentDzConfig.isProduction()
                    || logLevel != currentDzConfig.getLogLevel()) {
                // The new config is stored before init, so the next call compares against these
                // values.
                currentDzConfig = new Config.Builder(dzConfigId)
                        .isProduction(isProduction)
                        .logLevel(logLevel)
                        .build();
                Pritenix.INSTANCE.init(currentDzConfig);
            }
        }
    }

    /**
     * Returns the first LogLevel whose numeric level equals the argument, scanning every entry; a
     * level that no entry carries falls back to OFF rather than null.
     */
    public static LogLevel getDzLogLevel(int level) {
        for (LogLevel logLevel : LogLevel.getEntries()) {
            if (level == logLevel.getLevel()) {
                return logLevel;
            }
        }
        return LogLevel.OFF;
    }

    /**
     * Same lookup as getDzLogLevel but over the MediaTailor SDK's own LogLevel enum, again with
     * OFF for an unmatched number.
     */
    public static com.amazon.mediatailorsdk.logs.LogLevel getMtLogLevel(int level) {
        for (com.amazon.mediatailorsdk.logs.LogLevel logLevel : com.amazon.mediatailorsdk.logs.LogLevel.getEntries()) {
            if (level == logLevel.getLevel()) {
                return logLevel;
            }
        }
        return com.amazon.mediatailorsdk.logs.LogLevel.OFF;
    }

    /**
     * Builds the ad-choices icon from the extension found by getAdChoiceExtension, reading
     * attributes of the extension's root element and its IconClicks children. Without such an
     * extension, or with null content, an empty builder comes back. A parse failure is logged, and
     * any fields set before it stay on the builder.
     */
    public static AdvertBuilders.VastIconBuilder getAdChoice(AdData adData) {
        @Nullable AdvertBreakClip.ClickFallbackImage tmpClickFallbackImage;
        AdvertBuilders.VastIconBuilder vastIconBuilder = new AdvertBuilders.VastIconBuilder();
        AdData.Extension extension = getAdChoiceExtension(adData);
        if (extension != null && extension.getContent() != null) {
            List<AdvertBreakClip.ClickFallbackImage> clickFallbackImages = new ArrayList<>();
            try {
                // getBytes with no argument encodes with the platform default charset before the
                // bytes reach the XML parser.
                byte[] bytes = extension.getContent().getBytes();
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                // Entity references are left unexpanded in the parsed tree.
                documentBuilderFactory.setExpandEntityReferences(false);
                try {
                    // Keep external entities out of the parsed ad content where the parser allows it
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // Not supported by this parser
                }
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                Document document = documentBuilder.parse(new ByteArrayInputStream(bytes));

                XPathFactory xPathFactory = XPathFactory.newInstance();
                Element rootElement = document.getDocumentElement();
                // Paths are relative to the root element, so the extension's own root is read as
                // the icon element. Missing attributes come back as empty strings from evaluate;
                // duration and offset are parsed as hours-minutes-seconds with 0 as the default.
                vastIconBuilder.setWidth(ParseUtils.getInt(evaluate("@width", xPathFactory, rootElement)))
                        .setHeight(ParseUtils.getInt(evaluate("@height", xPathFactory, rootElement)))
                        .setxPosition(evaluate("@xPosition", xPathFactory, rootElement))
                        .setyPosition(evaluate("@yPosition", xPathFactory, rootElement))
                        .setAltText(evaluate("@altText", xPathFactory, rootElement))
                        .setDurationMs(DateTimeUtils.hmsToMs(evaluate("@duration", xPathFactory, rootElement), 0L))
                        .setOffsetMs(DateTimeUtils.hmsToMs(evaluate("@offset", xPathFactory, rootElement), 0L))
                        .setResourceUrl(evaluate("StaticResource", xPathFactory, rootElement))
                        .setClickThrough(new AdvertBuilders.ClickThroughBuilder().setClickThroughUrl(
                                evaluate("IconClicks/IconClickThrough", xPathFactory, rootElement)));

                XPath xPath = xPathFactory.newXPath();
                // Each IconClickFallbackImage node becomes one fallback image, with evaluate run
                // relative to that node through the same XPath factory.
                NodeList nodeList = (NodeList) xPath.evaluate("IconClicks/IconClickFallbackImages/IconClickFallbackImage",
                        rootElement, XPathConstants.NODESET);
                int length = nodeList.getLength();
                for (int i = 0; i < length; i++) {
                    Node node = nodeList.item(i);
                    clickFallbackImages.add(new AdvertBuilders.ClickFallbackImageBuilder()
                            .setWidth(ParseUtils.getInt(evaluate("@width", xPathFactory, node)))
                            .setHeight(ParseUtils.getInt(evaluate("@height", xPathFactory, node)))
                            .setAltText(evaluate("AltText", xPathFactory, node))
                            .setCreativeType(evaluate("StaticResource/@creativeType", xPathFactory, node))
                            .setResourceUrl(evaluate("StaticResource", xPathFactory, node))
                            .build());
                }
            } catch (Exception e) {
                // Catches failures from both parsing and XPath, so images collected before the
                // failure are still sorted and used below.
                Log.e(TAG, "Fail to parse ad choices fallback images [" + extension.getContent() + "]", e);
            }
            // Orders images by area, largest first: a 300x250 image (75000) sorts ahead of a
            // 120x60 one (7200).
            Collections.sort(clickFallbackImages, (image1, image2) -> (image2.width * image2.height) - (image1.width * image1.height));
            // Only the largest image is kept; an empty list passes null to the builder's
            // constructor.
            tmpClickFallbackImage = clickFallbackImages.isEmpty() ? null : clickFallbackImages.get(0);
            return vastIconBuilder.setClickFallbackImage(new AdvertBuilders.ClickFallbackImageBuilder(tmpClickFallbackImage));
        }
        return vastIconBuilder;
    }

    /**
     * Returns the most suitable interactive creative if it is available.
     */
    @Nullable
    public static InteractiveAdCreative getInteractiveCreative(AdData adData, InteractiveAdManager interactiveAdManager) {
        AdData.CompanionAd[] companionAds = adData.getCompanionAds();

        if (companionAds == null) {
            return null;
        }

        // Companions are tried in array order, and the first one with a supported API framework
        // and any non-empty resource wins; later companions are never looked at.
        for (AdData.CompanionAd companionAd : companionAds) {
            // Try to get the most suitable format first
            AdData.CompanionAd.Attributes attributes = companionAd.getAttributes();
            String apiFramework = attributes == null ? null : attributes.getApiFramework();

            if (TextUtils.isEmpty(apiFramework) || !interactiveAdManager.isSupported(apiFramework)) {
                // API Framework is not available or suitable
                continue;
            }

            // Within one companion the resource preference is iframe, then HTML, then static.
            String creative = companionAd.getIFrameResource();

            if (TextUtils.isEmpty(creative)) {
                // Fall back to get html resource instead
                creative = companionAd.getHtmlResource();
            }

            if (TextUtils.isEmpty(creative)) {
                // Fall back to get static resource instead
                creative = companionAd.getStaticResource();
            }

            if (TextUtils.isEmpty(creative)) {
                continue;
            }

            List<String> fullImpressionUrls = new ArrayList<>();
            List<String> qrScanUrls = new ArrayList<>();

            AdData.CompanionAd.TrackingEvent[] trackingEvents = companionAd.getTrackingEvents();

            if (trackingEvents != null) {
                for (AdData.CompanionAd.TrackingEvent trackingEvent : trackingEvents) {
                    String eventType = trackingEvent.getEventType();
                    String[] beaconUrls = trackingEvent.getBeaconUrls();

                    if (TextUtils.isEmpty(eventType) || beaconUrls == null) {
                        continue;
                    }

                    // Event names match ignoring case: acceptInvitation beacons count as QR scans,
                    // impression and creativeView beacons as full impressions, and any other type
                    // is dropped.
                    if ("acceptInvitation".equalsIgnoreCase(eventType)) {
                        Collections.addAll(qrScanUrls, beaconUrls);
                    } else if ("impression".equalsIgnoreCase(eventType) || "creativeView".equalsIgnoreCase(eventType)) {
                        Collections.addAll(fullImpressionUrls, beaconUrls);
                    }
                }
            }

            // The companion click tracking URL is treated as another QR-scan beacon, appended
            // after the acceptInvitation ones.
            if (!TextUtils.isEmpty(companionAd.getCompanionClickTracking())) {
                qrScanUrls.add(companionAd.getCompanionClickTracking());
            }

            return new InteractiveAdCreative(apiFramework, creative, fullImpressionUrls, qrScanUrls);
        }

        // Reached when the array is empty or no companion qualifies.
        return null;
    }

    @Nullable
    private static AdData.Extension getAdChoiceExtension(AdData adData) {
        // Returns the first extension whose type matches ignoring case, or null when there are no
        // extensions or none matches.
        AdData.Extension[] extensions = adData.getExtensions();
        if (extensions != null) {
            for (AdData.Extension extension : extensions) {
                if ("companion_about_this_ad".equalsIgnoreCase(extension.getType())) {
                    return extension;
                }
            }
        }
        return null;
    }

    /**
     * Each call makes a fresh XPath from the shared factory and converts the result to a string.
     * An expression that selects nothing yields an empty string under XPath string conversion, and
     * an exception is logged and also turned into an empty string, so callers never get null.
     */
    private static String evaluate(String expression, XPathFactory xPathFactory, Node node) {
        try {
            return xPathFactory.newXPath().evaluate(expression, node);
        } catch (Exception e) {
            Log.e(TAG, "Fail to evaluate xpath expression [" + expression + "]", e);
        }
        return "";
    }

    /**
     * Single-line summary. Time fields go through getTimeSec, so a null or -1 time shows as -0.001
     * and any other time in seconds rounded to milliseconds.
     */
    public static String toText(AdData adData) {
        return "AdData{" +
                "id=" + adData.getAdId() +
                ", idx=" + adData.getAvailAdIndex() + " of " + adData.getAvailAdCount() +
                ", play=" + adData.getPlayCount() +
                ", start=" + getTimeSec(adData.getStart()) +
                ", dur=" + getTimeSec(adData.getDuration()) +
                ", availStart=" + getTimeSec(adData.getAvailStart()) +
                ", availDur=" + getTimeSec(adData.getAvailDuration()) +
                ", offset=" + getTimeSec(adData.getInAvailStartOffset()) +
                ", skipOffset=" + getTimeSec(adData.getSkipOffset()) +
                ", clickable=" + (adData.getVideoClickThrough() != null) +
                '}';
    }

    public static String toDetail(AdData adData) {
        // Builds the tracking section as the event count followed by each event type, with ?
        // marking an event that has no beacon URLs, for example [2, impression, start?].
        StringBuilder tracks = new StringBuilder("[");
        AdData.TrackingEvent[] events = adData.getTrackingEvents();
        if (adData.getTrackingEvents() != null) {
            tracks.append(adData.getTrackingEvents().length);
            for (AdData.TrackingEvent event : events) {
                tracks.append(", ");
                tracks.append(event.getEventType());
                String[] urls = event.getBeaconUrls();
                if (urls == null || urls.length == 0) {
                    tracks.append('?');
                }
            }
        }
        tracks.append("]");
        return toText(adData) + ", tracking=" + tracks;
    }

    public static String toText(NonLinearAdsData nonLinearAdsData) {
        NonLinearAdsData.NonLinearAd[] ads = nonLinearAdsData.getNonLinearAdList();
        // Only the first non-linear ad is described; with a null or empty list each ad field
        // prints as -.
        @Nullable NonLinearAdsData.NonLinearAd ad = ads != null && ads.length >= 1
                ? ads[0] : null;
        NonLinearAdsData.TrackingEvent[] trackingEvents =
                nonLinearAdsData.getTrackingEvents();
        return "AdData{" +
                "id=" + (ad == null ? "-" : ad.getAdId()) +
                ", tracks=" + (trackingEvents != null ? trackingEvents.length : 0) +
                ", clickable=" + (ad == null ? "-" : !TextUtils.isEmpty(ad.getClickThrough())) +
                ", size=" + (ad == null ? "-" : ad.getWidth() + "x" + ad.getHeight()) +
                ", src=" + (ad == null ? "-" :
                ("[" + ad.getStaticResourceCreativeType() + "] " + ad.getStaticResource())) +
                '}';
    }

    @Nullable
    public static AdvertSessionManager.AnalyticEvent convertTrackEvent(String eventType) {
        // Matching is exact and case sensitive, so Impression or an unknown type gives null, as
        // does an empty or null name.
        if (TextUtils.isEmpty(eventType)) {
            return null;
        }
        switch (eventType) {
            case "impression":
                return AdvertSessionManager.AnalyticEvent.impression;
            case "complete":
                return AdvertSessionManager.AnalyticEvent.complete;
            case "start":
                return AdvertSessionManager.AnalyticEvent.start;
            default:
                return null;
        }
    }

    public static long getTimeMs(@Nullable Double sec) {
        // -1 seconds is kept as the -1 sentinel rather than scaled.
        if (sec == null || sec == -1) {
            return -1L;
        }
        // Rounds to the nearest millisecond: 1.2345 s gives Math.round(1234.5) = 1235.
        return Math.round(sec * 1000);
    }

    public static float getTimeSec(@Nullable Double sec) {
        // Goes through getTimeMs so the value is rounded to whole milliseconds first: 2.0004 s
        // becomes 2000 ms and then 2.0, and the -1 sentinel comes out as -0.001.
        return (float) getTimeMs(sec) / 1000;
    }

}
