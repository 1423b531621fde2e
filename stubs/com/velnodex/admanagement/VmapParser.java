// Part of the velnodex SSAI SDK stand-in: reads the session's ad metadata, a VMAP document whose
// AdBreaks carry inline VAST (VASTAdData) or name it (AdTagURI), into AdBreaks placed on the
// session timeline. Problems are recorded as ParsingErrors and the faulty break or ad is left out.
//   - AdBreak@timeOffset: "start" or hh:mm:ss[.mmm], the break's start on the timeline.
//   - AdBreak@breakId: the identifier; one starting with preroll/midroll/postroll names the
//     position, otherwise a break at 0 is a preroll and any other a midroll.
//   - the stream to play: the document-level Extension of type "playbackUrl" (optional).
// VAST Wrappers are not followed.
package com.velnodex.admanagement;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

final class VmapParser {

    interface Fetcher {
        String fetch(String url) throws IOException;
    }

    static final class Result {
        boolean isVmap;
        String playbackUrl;
        final List<AdBreak> adBreaks = new ArrayList<>();
    }

    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,3}))?");
    private static final Pattern VAST_VERSION = Pattern.compile("[234](\\.\\d+)*");

    private final Tracker tracker;
    private final ParsingErrors errors;
    private final Fetcher fetcher;

    VmapParser(Tracker tracker, ParsingErrors errors, Fetcher fetcher) {
        this.tracker = tracker;
        this.errors = errors;
        this.fetcher = fetcher;
    }

    Result parse(String document) {
        Result result = new Result();
        XmlNode root = readXml(document, null);
        if (root == null) {
            return result;
        }
        if (!root.getName().equals("VMAP")) {
            errors.add(new ParsingErrors.Error(null, ParsingErrors.NO_VMAP));
            return result;
        }
        result.isVmap = true;
        XmlNode extensions = root.child("Extensions");
        if (extensions != null) {
            for (XmlNode extension : extensions.children("Extension")) {
                if ("playbackUrl".equals(extension.getAttribute("type"))) {
                    result.playbackUrl = extension.getInnerText();
                }
            }
        }
        for (XmlNode breakNode : root.children("AdBreak")) {
            AdBreak adBreak = readBreak(breakNode);
            if (adBreak != null) {
                result.adBreaks.add(adBreak);
            }
        }
        Collections.sort(result.adBreaks, (a, b) -> Long.compare(a.getStart(), b.getStart()));
        return result;
    }

    private AdBreak readBreak(XmlNode node) {
        String breakId = node.getAttribute("breakId");
        String timeOffset = node.getAttribute("timeOffset");
        long start = "start".equals(timeOffset) ? 0 : parseTime(timeOffset);
        if (start < 0) {
            errors.add(new ParsingErrors.Error(breakId, ParsingErrors.INVALID_START_TIME));
            return null;
        }
        XmlNode vast = null;
        XmlNode adSource = node.child("AdSource");
        if (adSource != null) {
            XmlNode inline = adSource.path("VASTAdData", "VAST");
            if (inline != null) {
                vast = inline;
            } else if (adSource.child("AdTagURI") != null) {
                try {
                    vast = readXml(fetcher.fetch(adSource.child("AdTagURI").getInnerText()), breakId);
                } catch (IOException e) {
                    errors.add(new ParsingErrors.Error(breakId, ParsingErrors.EMPTY_ADBREAK,
                            "AdTagURI not loaded: " + e.getMessage()));
                    return null;
                }
            }
        }
        if (vast != null && !VAST_VERSION.matcher(String.valueOf(vast.getAttribute("version"))).matches()) {
            errors.add(new ParsingErrors.Error(breakId, ParsingErrors.INCORRECT_VAST_VERSION));
            return null;
        }
        List<Advert> adverts = new ArrayList<>();
        if (vast != null) {
            int index = 0;
            for (XmlNode ad : vast.children("Ad")) {
                index++;
                Advert advert = readAdvert(ad, index, breakId);
                if (advert != null) {
                    adverts.add(advert);
                }
            }
        }
        if (adverts.isEmpty()) {
            errors.add(new ParsingErrors.Error(breakId, ParsingErrors.EMPTY_ADBREAK));
            return null;
        }
        Collections.sort(adverts, (a, b) -> Integer.compare(a.getSequence(), b.getSequence()));
        String lowerId = breakId == null ? "" : breakId.toLowerCase(Locale.ROOT);
        String position = start == 0 ? "preroll" : "midroll";
        for (String named : new String[]{"preroll", "midroll", "postroll"}) {
            if (lowerId.startsWith(named)) {
                position = named;
            }
        }
        AdBreak.BreakType breakType = AdBreak.BreakType.LINEAR;
        for (AdBreak.BreakType type : AdBreak.BreakType.values()) {
            if (type.name().equalsIgnoreCase(node.getAttribute("breakType"))) {
                breakType = type;
            }
        }
        return new AdBreak(breakId, position, breakType, start, adverts);
    }

    private Advert readAdvert(XmlNode ad, int index, String breakId) {
        XmlNode inline = ad.child("InLine");
        if (inline == null) {
            return null;
        }
        XmlNode linear = null;
        List<XmlNode> companions = new ArrayList<>();
        XmlNode creatives = inline.child("Creatives");
        if (creatives != null) {
            for (XmlNode creative : creatives.children("Creative")) {
                if (linear == null && creative.child("Linear") != null) {
                    linear = creative.child("Linear");
                }
                XmlNode companionAds = creative.child("CompanionAds");
                if (companionAds != null) {
                    companions.addAll(companionAds.children("Companion"));
                }
            }
        }
        if (linear == null) {
            errors.add(new ParsingErrors.Error(breakId, ParsingErrors.MISSING_LINEARCREATIVE));
            return null;
        }
        XmlNode durationNode = linear.child("Duration");
        long duration = durationNode == null ? -1 : parseTime(durationNode.getInnerText());
        if (duration <= 0) {
            errors.add(new ParsingErrors.Error(breakId, ParsingErrors.INVALID_DURATION));
            return null;
        }

        Map<String, List<String>> tracking = new LinkedHashMap<>();
        List<String> impressions = new ArrayList<>();
        for (XmlNode impression : inline.children("Impression")) {
            addUrl(impressions, impression.getInnerText(), breakId);
        }
        if (!impressions.isEmpty()) {
            tracking.put("impression", impressions);
        }
        XmlNode trackingEvents = linear.child("TrackingEvents");
        if (trackingEvents != null) {
            for (XmlNode event : trackingEvents.children("Tracking")) {
                String name = event.getAttribute("event");
                if (name != null) {
                    List<String> urls = tracking.get(name);
                    if (urls == null) {
                        urls = new ArrayList<>();
                        tracking.put(name, urls);
                    }
                    addUrl(urls, event.getInnerText(), breakId);
                }
            }
        }

        String clickThrough = null;
        List<String> clickTracking = new ArrayList<>();
        XmlNode videoClicks = linear.child("VideoClicks");
        if (videoClicks != null) {
            if (videoClicks.child("ClickThrough") != null) {
                clickThrough = videoClicks.child("ClickThrough").getInnerText();
            }
            for (XmlNode click : videoClicks.children("ClickTracking")) {
                addUrl(clickTracking, click.getInnerText(), breakId);
            }
        }

        InteractiveCreative interactive = null;
        XmlNode mediaFiles = linear.child("MediaFiles");
        if (mediaFiles != null) {
            XmlNode file = mediaFiles.child("InteractiveCreativeFile");
            if (file != null) {
                interactive = new InteractiveCreative(file.getInnerText(), file.getAttribute("apiFramework"));
            } else {
                for (XmlNode media : mediaFiles.children("MediaFile")) {
                    if (media.getAttribute("apiFramework") != null) {
                        interactive = new InteractiveCreative(media.getInnerText(), media.getAttribute("apiFramework"));
                        break;
                    }
                }
            }
        }

        XmlNode verificationsNode = inline.child("AdVerifications");
        XmlNode extensions = inline.child("Extensions");
        if (verificationsNode == null && extensions != null) {
            for (XmlNode extension : extensions.children("Extension")) {
                if ("AdVerifications".equals(extension.getAttribute("type")) && extension.child("AdVerifications") != null) {
                    verificationsNode = extension.child("AdVerifications");
                }
            }
        }
        List<AdVerification> verifications = new ArrayList<>();
        if (verificationsNode != null) {
            for (XmlNode verification : verificationsNode.children("Verification")) {
                verifications.add(new AdVerification(verification, tracker));
            }
        }

        XmlNode icons = linear.child("Icons");
        int sequence = index;
        try {
            if (ad.getAttribute("sequence") != null) {
                sequence = Integer.parseInt(ad.getAttribute("sequence").trim());
            }
        } catch (NumberFormatException ignored) {
            // the document order stands
        }
        boolean filler = tracking.isEmpty();
        return new Advert(ad.getAttribute("id"), sequence, duration,
                parseSkipOffset(linear.getAttribute("skipoffset"), duration), filler,
                new LinearCreative(clickThrough, clickTracking, tracker), interactive,
                icons == null ? Collections.emptyList() : icons.children("Icon"),
                companions, extensions, verifications, tracking, tracker);
    }

    private void addUrl(List<String> urls, String url, String breakId) {
        try {
            new URL(url);
            urls.add(url);
        } catch (MalformedURLException e) {
            errors.add(new ParsingErrors.Error(breakId, ParsingErrors.INVALID_TRACKING_URL,
                    ParsingErrors.INVALID_TRACKING_URL + ": " + url));
        }
    }

    private XmlNode readXml(String document, String breakId) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8)));
            return new XmlNode(dom.getDocumentElement());
        } catch (Exception e) {
            errors.add(new ParsingErrors.Error(breakId, ParsingErrors.BAD_XML));
            return null;
        }
    }

    /** hh:mm:ss[.mmm] to ms; -1 when the text is not such a time. */
    static long parseTime(String text) {
        if (text == null) {
            return -1;
        }
        Matcher matcher = TIME.matcher(text.trim());
        if (!matcher.matches()) {
            return -1;
        }
        long ms = (Long.parseLong(matcher.group(1)) * 3600 + Long.parseLong(matcher.group(2)) * 60
                + Long.parseLong(matcher.group(3))) * 1000;
        if (matcher.group(4) != null) {
            String fraction = (matcher.group(4) + "00").substring(0, 3);
            ms += Long.parseLong(fraction);
        }
        return ms;
    }

    /** A time or a percentage of the duration, in ms; -1 when absent or unreadable. */
    private static long parseSkipOffset(String text, long duration) {
        if (text == null) {
            return -1;
        }
        String trimmed = text.trim();
        if (trimmed.endsWith("%")) {
            try {
                return Math.round(duration * Double.parseDouble(trimmed.substring(0, trimmed.length() - 1)) / 100);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return parseTime(trimmed);
    }
}
