/*
 * Static helpers that read a parsed DASH manifest. getFormats flattens every period, adaptation
 * set and representation into one list of formats. getDefaultKIds walks the DRM init data of those
 * formats to collect the distinct key ids.
 */
package com.telrorix.shield.downloads.dash;

import androidx.media3.common.C;
import androidx.media3.common.DrmInitData;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.dash.manifest.AdaptationSet;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.Period;
import androidx.media3.exoplayer.dash.manifest.Representation;
import androidx.media3.extractor.mp4.PsshAtomUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class DashManifestHelper {

    private DashManifestHelper() {
    }

    /**
     * The formats of every representation, period by period, in manifest order.
     */
    public static List<Format> getFormats(DashManifest manifest) {
        List<Format> formats = new ArrayList<>();
        for (int i = 0; i < manifest.getPeriodCount(); i++) {
            Period period = manifest.getPeriod(i);
            for (AdaptationSet adaptationSet : period.adaptationSets) {
                for (Representation representation : adaptationSet.representations) {
                    formats.add(representation.format);
                }
            }
        }
        return formats;
    }

    /**
     * The manifest's default key ids (ContentProtection cenc:default_KID), each once, as lower-case UUID strings.
     * The DASH parser keeps them as a common-PSSH scheme data in each format's DrmInitData, which is where they are
     * read from.
     */
    public static List<String> getDefaultKIds(DashManifest manifest) {
        // The LinkedHashSet drops ids that each representation sharing a key would add again,
        // while keeping first-seen order.
        Set<String> keyIds = new LinkedHashSet<>();
        for (Format format : getFormats(manifest)) {
            DrmInitData drmInitData = format.drmInitData;
            if (drmInitData == null) {
                continue;
            }
            for (int i = 0; i < drmInitData.schemeDataCount; i++) {
                DrmInitData.SchemeData schemeData = drmInitData.get(i);
                // Only common-system PSSH entries carry the plain key ids, so other schemes and
                // entries without data are skipped.
                if (!C.COMMON_PSSH_UUID.equals(schemeData.uuid) || schemeData.data == null) {
                    continue;
                }
                PsshAtomUtil.PsshAtom atom = PsshAtomUtil.parsePsshAtom(schemeData.data);
                // parsePsshAtom gives null for data it cannot parse, and version-0 PSSH boxes list
                // no key ids; in both cases the entry contributes nothing.
                if (atom != null && atom.keyIds != null) {
                    for (UUID keyId : atom.keyIds) {
                        // UUID.toString writes the lower-case hyphenated 8-4-4-4-12 hexadecimal
                        // form.
                        keyIds.add(keyId.toString());
                    }
                }
            }
        }
        return new ArrayList<>(keyIds);
    }
}
