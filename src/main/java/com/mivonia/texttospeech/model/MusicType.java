/*
 * Maps the string codes "0" to "3" to music categories, and pairs each category with the string
 * resource for its display label.
 */
package com.mivonia.texttospeech.model;

import com.mivonia.texttospeech.R;

public enum MusicType {

    KNOWN("0", R.string.unknown),
    LIGHT("1", R.string.music_light),
    FESTIVAL("2", R.string.music_festival),
    INSTRUMENTS("3", R.string.music_instruments);

    public int strId;
    public String type;

    MusicType(String type, int strId) {
        this.strId = strId;
        this.type = type;
    }

    /**
     * A code that matches no constant, including null, falls back to KNOWN, whose label is the
     * unknown string.
     */
    public static MusicType getValueByType(String type) {
        for (MusicType value : MusicType.values()) {
            if (value.getType().equals(type)) {
                return value;
            }
        }
        return KNOWN;
    }

    public int getStrId() {
        return strId;
    }

    public String getType() {
        return type;
    }
}
