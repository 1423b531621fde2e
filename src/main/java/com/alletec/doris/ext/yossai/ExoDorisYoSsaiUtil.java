/*
 * Turns the Velnodex ad model into the player's advert types and log text. The ad-choices icon is
 * picked from an advert's industry icons and converted into a VastIcon. Its click fallback image
 * comes from the icon itself or, failing that, from the advert's XML extensions, largest area
 * first. Interactive creatives are looked up by resource type order across the advert's companion
 * creatives. Small getProperty overloads turn a missing VAST property into null, and the toString
 * overloads render breaks, adverts and stream types compactly for logs.
 */
package com.alletec.doris.ext.yossai;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alletec.doris.common.ad.interactive.InteractiveAdCreative;
import com.alletec.doris.common.ad.interactive.InteractiveAdManager;
import com.alletec.doris.common.ad.sdk.AdvertBreakClip;
import com.alletec.doris.common.ad.sdk.AdvertBuilders;
import com.alletec.doris.utils.DateTimeUtils;
import com.alletec.doris.utils.ParseUtils;
import com.velnodex.admanagement.AdBreak;
import com.velnodex.admanagement.Advert;
import com.velnodex.admanagement.CompanionCreative;
import com.velnodex.admanagement.IconClickFallbackImage;
import com.velnodex.admanagement.IndustryIcon;
import com.velnodex.admanagement.Resource;
import com.velnodex.admanagement.VASTProperty;
import com.velnodex.admanagement.XmlNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers for Velnodex ads: ad-choices icon conversion, interactive companion creatives and
 * compact log strings.
 */
public class ExoDorisYoSsaiUtil {

    /**
     * Private so the class is used only through its static methods.
     */
    private ExoDorisYoSsaiUtil() {
    }

    /**
     * Prefers the icon whose program property is GoogleWhyThisAd, ignoring case, and otherwise
     * falls back to the first icon in the list; a null advert or no icons gives null.
     */
    public static IndustryIcon getAdChoicesIcon(Advert advert) {
        @Nullable List<IndustryIcon> icons = advert == null ? null : advert.getIndustryIcons();
        if (icons == null || icons.isEmpty()) {
            return null;
        }
        for (IndustryIcon icon : icons) {
            String program = getProperty("program", icon);
            if ("GoogleWhyThisAd".equalsIgnoreCase(program)) {
                return icon;
            }
        }
        return icons.get(0);
    }

    /**
     * Reads the icon's VAST properties one by one; missing properties arrive as null, and duration
     * and offset are parsed as hours-minutes-seconds with 0 as the default. The advert is used
     * only when the icon carries no usable fallback images.
     */
    public static AdvertBreakClip.VastIcon convertAdChoices(IndustryIcon icon, Advert advert) {
        if (icon == null) {
            return null;
        }

        int width = ParseUtils.getInt(getProperty("width", icon));
        int height = ParseUtils.getInt(getProperty("height", icon));
        String xPosition = getProperty("xPosition", icon);
        String yPosition = getProperty("yPosition", icon);
        String altText = getProperty("altText", icon);
        long durationMs = DateTimeUtils.hmsToMs(getProperty("duration", icon), 0L);
        long offsetMs = DateTimeUtils.hmsToMs(getProperty("offset", icon), 0L);
        // Only a STATIC resource yields a URL here; getResourceUrl returns null for any other
        // type.
        String resourceUrl = getResourceUrl(icon.getResource(Resource.ResourceType.STATIC));
        // The click-through carries only the URL; its other two parts are null.
        AdvertBreakClip.ClickThrough clickThrough = new AdvertBreakClip.ClickThrough(icon.getClickThroughUrl(), null, null);

        List<AdvertBreakClip.ClickFallbackImage> clickFallbackImages = new ArrayList<>();
        convertFallbackImages(icon, clickFallbackImages);
        // Advert extensions are consulted only when the icon gave no images, so the two sources
        // are never mixed.
        if (clickFallbackImages.isEmpty()) {
            convertFallbackImages(advert, clickFallbackImages);
        }

        // Largest area first, so 300x250 (75000) comes ahead of 120x60 (7200); the first entry
        // goes to the icon, or null when the list is empty.
        Collections.sort(clickFallbackImages, (image1, image2) -> (image2.width * image2.height) - (image1.width * image1.height));

        return new AdvertBreakClip.VastIcon(width, height, xPosition, yPosition, altText, durationMs, offsetMs,
                resourceUrl, clickThrough, clickFallbackImages.isEmpty() ? null : clickFallbackImages.get(0));
    }

    /**
     * Appends one image per icon fallback image, skipping any that has neither alt text nor a
     * static resource URL; width and height come from VAST properties.
     */
    private static void convertFallbackImages(IndustryIcon icon, List<AdvertBreakClip.ClickFallbackImage> clickFallbackImages) {
        for (IconClickFallbackImage image : icon.getClickFallbackImages()) {
            String altText = image.getAltText();
            Resource resource = image.getResource();
            String resourceUrl = getResourceUrl(resource);
            if (TextUtils.isEmpty(altText) && TextUtils.isEmpty(resourceUrl)) {
                continue;
            }
            clickFallbackImages.add(new AdvertBreakClip.ClickFallbackImage(ParseUtils.getInt(getProperty("width", image)),
                    ParseUtils.getInt(getProperty("height", image)), altText, resource == null ? null : resource.getCreativeType(), resourceUrl));
        }
    }

    /**
     * Walks the advert's extensions XML: first the child whose type attribute is
     * IconClickFallbackImages, then inside it the first child whose program attribute is
     * GoogleWhyThisAd. Every child of that node is read as one image. A missing level ends the
     * search with nothing added.
     */
    private static void convertFallbackImages(Advert advert, List<AdvertBreakClip.ClickFallbackImage> clickFallbackImages) {
        XmlNode extensions = advert.getExtensions();
        if (extensions == null || extensions.getChildren().isEmpty()) {
            return;
        }
        XmlNode fallbackImages = null;
        for (XmlNode child : extensions.getChildren()) {
            if ("IconClickFallbackImages".equalsIgnoreCase(child.getAttribute("type"))) {
                fallbackImages = child;
                break;
            }
        }
        if (fallbackImages == null) {
            return;
        }
        XmlNode program = null;
        for (XmlNode child : fallbackImages.getChildren()) {
            if ("GoogleWhyThisAd".equalsIgnoreCase(child.getAttribute("program"))) {
                program = child;
                break;
            }
        }
        if (program == null) {
            return;
        }
        for (XmlNode clickFallbackImage : program.getChildren()) {
            AdvertBuilders.ClickFallbackImageBuilder builder = new AdvertBuilders.ClickFallbackImageBuilder();
            for (XmlNode node : clickFallbackImage.getChildren()) {
                // Child element names are matched exactly: StaticResource supplies the creative
                // type and URL, AltText supplies the alt text, and other children are ignored.
                switch (node.getName()) {
                    case "StaticResource":
                        builder.setCreativeType(node.getAttribute("creativeType"))
                                .setResourceUrl(node.getInnerText());
                        break;
                    case "AltText":
                        builder.setAltText(node.getInnerText());
                        break;
                }
            }
            // Width and height are read from the image element's own attributes after its children
            // are processed.
            AdvertBreakClip.ClickFallbackImage clickFallbackImageBean = builder
                    .setWidth(ParseUtils.getInt(clickFallbackImage.getAttribute("width")))
                    .setHeight(ParseUtils.getInt(clickFallbackImage.getAttribute("height")))
                    .build();
            // Only a non-null build result is added.
            if (clickFallbackImageBean != null) {
                clickFallbackImages.add(clickFallbackImageBean);
            }
        }
    }

    /**
     * Returns the most suitable interactive creative if it is available.
     */
    @Nullable
    public static InteractiveAdCreative getInteractiveCreative(Advert advert, InteractiveAdManager interactiveAdManager) {
        if (advert == null) {
            return null;
        }

        // Resource types are the outer loop, so any iframe companion with a supported framework
        // beats every HTML one, which in turn beats every static one, whatever the list order.
        Resource.ResourceType[] types = new Resource.ResourceType[]{Resource.ResourceType.IFRAME, Resource.ResourceType.HTML, Resource.ResourceType.STATIC};

        for (Resource.ResourceType resourceType : types) {
            List<CompanionCreative> companionCreatives = advert.getCompanionAds(resourceType);

            if (companionCreatives == null) {
                // No creatives of the given resource type
                continue;
            }

            for (CompanionCreative companionCreative : companionCreatives) {
                // Try to get the most suitable format first
                String apiFramework = getProperty("apiFramework", companionCreative);

                if (TextUtils.isEmpty(apiFramework) || !interactiveAdManager.isSupported(apiFramework)) {
                    // API Framework is not available or suitable
                    continue;
                }

                // The resource is read for the type being tried in this pass, not for any other
                // type the creative may have.
                Resource resource = companionCreative.getResource(resourceType);
                String creative = resource == null ? null : resource.getStringData();

                if (TextUtils.isEmpty(creative)) {
                    continue;
                }

                // No tracking URLs are gathered for these creatives; both lists are empty and
                // immutable.
                List<String> fullImpressionUrls = Collections.emptyList();
                List<String> qrScanUrls = Collections.emptyList();

                return new InteractiveAdCreative(apiFramework, creative, fullImpressionUrls, qrScanUrls);
            }
        }

        return null;
    }

    /**
     * Each overload looks up the named VAST property and returns its value, or null when the
     * property is absent.
     */
    @Nullable
    private static String getProperty(String name, IndustryIcon industryIcon) {
        VASTProperty property = industryIcon.getProperty(name);
        return property == null ? null : property.getValue();
    }

    @Nullable
    private static String getProperty(String name, CompanionCreative companionCreative) {
        VASTProperty property = companionCreative.getProperty(name);
        return property == null ? null : property.getValue();
    }

    @Nullable
    private static String getProperty(String name, IconClickFallbackImage image) {
        VASTProperty property = image.getProperty(name);
        return property == null ? null : property.getValue();
    }

    /**
     * Returns the resource's string data only for a STATIC resource, treating it as the URL; a
     * null resource or any other type gives null.
     */
    @Nullable
    private static String getResourceUrl(@Nullable Resource resource) {
        if (resource != null && resource.getResourceType() == Resource.ResourceType.STATIC) {
            return resource.getStringData();
        }
        return null;
    }

    /**
     * Shows at most the first two and last two breaks in full; with more than four, the middle
     * ones shrink to (start, duration) pairs in seconds. With 6 breaks, 0 and 1 print in full, 2
     * and 3 as pairs after ignore 2 breaks, and 4 and 5 in full. With 3 breaks all three print in
     * full.
     */
    public static String toString(List<AdBreak> adBreaks) {
        int count = adBreaks.size();
        int max = 2;
        StringBuilder builder = new StringBuilder("Breaks{count=");
        int init = Math.min(max, count);
        builder.append(count);
        for (int i = 0; i < init; i++) {
            builder.append(", ");
            builder.append(toString(adBreaks.get(i)));
        }
        if (count > init * 2) {
            builder.append(", ...... ignore ");
            builder.append(count - init * 2);
            builder.append(" breaks [");
            for (int i = init; i < count - init; i++) {
                AdBreak adBreak = adBreaks.get(i);
                builder.append(i == init ? "(" : ", (");
                builder.append(DateTimeUtils.msToS(adBreak.getStart()));
                builder.append(", ");
                builder.append(DateTimeUtils.msToS(adBreak.getDuration()));
                builder.append(")");
            }
            builder.append("] ......");
        }
        // Starting at the larger of init and count - init keeps a short list from printing a break
        // twice: with 3 breaks the tail starts at 2, not 1.
        for (int i = Math.max(init, count - init); i < count; i++) {
            builder.append(", ");
            builder.append(toString(adBreaks.get(i)));
        }
        builder.append("}");
        return builder.toString();
    }

    @NonNull
    public static String toString(AdBreak adBreak) {
        if (adBreak == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder("Break{");
        List<Advert> adverts = adBreak.getAdverts();
        builder.append("id=");
        builder.append(adBreak.getIdentifier());
        builder.append(", dur=");
        builder.append(DateTimeUtils.msToS(adBreak.getDuration()));
        builder.append(", start=");
        builder.append(DateTimeUtils.msToS(adBreak.getStart()));
        builder.append(", pos=");
        builder.append(adBreak.getPosition());
        builder.append(", active=");
        builder.append(adBreak.isActive());
        builder.append(", ads=");
        builder.append(adverts.size());
        for (Advert advert : adverts) {
            builder.append(", ");
            builder.append(toString(advert));
        }
        builder.append("}");
        return builder.toString();
    }

    @NonNull
    public static String toString(Advert advert) {
        return "Ad{" +
                "id=" + advert.getIdentifier() +
                ", dur=" + DateTimeUtils.msToS(advert.getDuration()) +
                ", start=" + DateTimeUtils.msToS(advert.getStart()) +
                ", active=" + advert.isActive() +
                ", seq=" + advert.getSequence() +
                '}';
    }

    /**
     * Maps the stream type numbers 0 to 3 to names; any other number prints as OTHER.
     */
    public static String toString(int streamType) {
        switch (streamType) {
            case 0:
                return "DASH";
            case 1:
                return "SMOOTH";
            case 2:
                return "HLS";
            case 3:
                return "RTSP";
            default:
                return "OTHER";
        }
    }
}
