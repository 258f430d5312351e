package org.mivonia.voicelibrary.tts;

import com.mivonia.texttospeech.R;

/**
 * Speech engine of a voice role, identified by the role's engine type string.
 */
public enum EngineType {
    LOCAL("local", R.string.engine_local),
    POLLY("polly", R.string.engine_polly),
    POLLY_NATURE("polly_nature", R.string.engine_polly_nature),
    UNKNOWN("unknown", R.string.engine_unknown);

    private final String type;
    private final int strId;

    EngineType(String type, int strId) {
        this.type = type;
        this.strId = strId;
    }

    /**
     * A null or unknown type string gives UNKNOWN.
     */
    public static EngineType getValueByType(String type) {
        for (EngineType engineType : values()) {
            if (engineType.type.equals(type)) {
                return engineType;
            }
        }
        return UNKNOWN;
    }

    public String getType() {
        return type;
    }

    public int getStrId() {
        return strId;
    }
}
