// Stand-in for the velnodex SSAI SDK's Advert: one VAST inline ad placed on the session timeline
// (start and duration in ms), with its creatives, icons, companions, verifications and tracking.
package com.velnodex.admanagement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Advert {
    private final String identifier;
    private final int sequence;
    private final long duration;
    private final long skipOffset;
    private final boolean filler;
    private final LinearCreative linearCreative;
    private final InteractiveCreative interactiveCreative;
    private final List<XmlNode> iconNodes;
    private final List<XmlNode> companionNodes;
    private final XmlNode extensions;
    private final List<AdVerification> adVerifications;
    final Map<String, List<String>> trackingUrls;
    private final Tracker tracker;
    AdBreak adBreak;
    long start;

    Advert(String identifier, int sequence, long duration, long skipOffset, boolean filler,
           LinearCreative linearCreative, InteractiveCreative interactiveCreative, List<XmlNode> iconNodes,
           List<XmlNode> companionNodes, XmlNode extensions, List<AdVerification> adVerifications,
           Map<String, List<String>> trackingUrls, Tracker tracker) {
        this.identifier = identifier;
        this.sequence = sequence;
        this.duration = duration;
        this.skipOffset = skipOffset;
        this.filler = filler;
        this.linearCreative = linearCreative;
        this.interactiveCreative = interactiveCreative;
        this.iconNodes = iconNodes;
        this.companionNodes = companionNodes;
        this.extensions = extensions;
        this.adVerifications = adVerifications;
        this.trackingUrls = trackingUrls;
        this.tracker = tracker;
        linearCreative.setAdvert(this);
        for (AdVerification verification : adVerifications) {
            verification.setAdvert(this);
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    /** Position of the advert in its break, from 1. */
    public int getSequence() {
        return sequence;
    }

    /** Start on the session timeline, in ms. */
    public long getStart() {
        return start;
    }

    /** Duration in ms. */
    public long getDuration() {
        return duration;
    }

    /** Skip offset in ms, or -1 when the advert can't be skipped. */
    public long getSkipOffset() {
        return skipOffset;
    }

    /** An advert is active while its break is. */
    public boolean isActive() {
        return adBreak == null || adBreak.isActive();
    }

    /** A filler pads a break: it has no impression and no tracking to report. */
    public boolean isFiller() {
        return filler;
    }

    public LinearCreative getLinearCreative() {
        return linearCreative;
    }

    public InteractiveCreative getInteractiveCreative() {
        return interactiveCreative;
    }

    public List<IndustryIcon> getIndustryIcons() {
        List<IndustryIcon> icons = new ArrayList<>();
        for (XmlNode node : iconNodes) {
            icons.add(new IndustryIcon(node, tracker, this));
        }
        return icons;
    }

    /** The InLine Extensions element, or null. */
    public XmlNode getExtensions() {
        return extensions;
    }

    /** The companions that carry a resource of the given type. */
    public List<CompanionCreative> getCompanionAds(Resource.ResourceType type) {
        List<CompanionCreative> result = new ArrayList<>();
        for (XmlNode node : companionNodes) {
            if (Resource.from(node, type) != null) {
                result.add(new CompanionCreative(node));
            }
        }
        return result;
    }

    public List<AdVerification> getAdVerifications() {
        return Collections.unmodifiableList(adVerifications);
    }

    long getEnd() {
        return start + duration;
    }
}
