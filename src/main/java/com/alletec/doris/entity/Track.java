/*
 * Holds one entry of the player's audio or text track list as an immutable value read through
 * getters. trackType is compared with Media3's C.TRACK_TYPE constants, so any other value makes
 * both isAudio and isSubtitle false. Sameness comes in two strengths, and hashCode follows the
 * stricter one.
 */
package com.alletec.doris.entity;

import androidx.annotation.Nullable;
import androidx.media3.common.C;

import java.util.Objects;

/**
 * A selectable audio or text track as the player lists it. The "off" option of a type is a track
 * too (isOff). Two tracks are equal when every field is, the selected flag included;
 * matchesIgnoringSelected leaves that flag out.
 */
public final class Track {

    private final int trackType;
    @Nullable private final String id;
    @Nullable private final String language;
    @Nullable private final String name;
    private final boolean isCaptions;
    private final boolean isOff;
    private final boolean isSelected;

    public Track(int trackType, @Nullable String id, @Nullable String language, @Nullable String name,
                 boolean isCaptions, boolean isOff, boolean isSelected) {
        this.trackType = trackType;
        this.id = id;
        this.language = language;
        this.name = name;
        this.isCaptions = isCaptions;
        this.isOff = isOff;
        this.isSelected = isSelected;
    }

    public int getTrackType() {
        return trackType;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    @Nullable
    public String getName() {
        return name;
    }

    /** The same as getName(): the TV track list reads it as the label. */
    @Nullable
    public String getLabel() {
        return name;
    }

    public boolean isAudio() {
        return trackType == C.TRACK_TYPE_AUDIO;
    }

    public boolean isSubtitle() {
        return trackType == C.TRACK_TYPE_TEXT;
    }

    public boolean isOff() {
        return isOff;
    }

    public boolean isCaptions() {
        return isCaptions;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Finds the same track in a newer list whose selection has moved: a selected and an unselected
     * copy of one track match here, though equals tells them apart. Ids, languages and names
     * compare null-safely, with null matching only null, and a null other gives false.
     */
    public boolean matchesIgnoringSelected(@Nullable Track other) {
        return other != null
                && trackType == other.trackType
                && isCaptions == other.isCaptions
                && isOff == other.isOff
                && Objects.equals(id, other.id)
                && Objects.equals(language, other.language)
                && Objects.equals(name, other.name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Track is final, so instanceof is enough to keep equals symmetric.
        if (!(o instanceof Track)) return false;
        Track other = (Track) o;
        // The selected flag is checked, then the rest is left to matchesIgnoringSelected, so the
        // two checks cannot drift apart.
        return isSelected == other.isSelected && matchesIgnoringSelected(other);
    }

    @Override
    public int hashCode() {
        // isSelected is included to stay consistent with equals. As a result, tracks that match
        // only when selection is ignored usually hash apart, so a HashSet or HashMap cannot find
        // one by the other.
        return Objects.hash(trackType, id, language, name, isCaptions, isOff, isSelected);
    }

    @Override
    public String toString() {
        return "Track{type=" + trackType + ", id=" + id + ", language=" + language + ", name=" + name
                + ", captions=" + isCaptions + ", off=" + isOff + ", selected=" + isSelected + "}";
    }
}
