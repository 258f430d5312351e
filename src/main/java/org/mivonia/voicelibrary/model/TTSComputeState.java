package org.mivonia.voicelibrary.model;

/**
 * Represents state of TTS voice generation.
 */
public enum TTSComputeState {
    /**
     * These states carry no data and are compared by identity.
     */
    START,

    STOPPED,

    CANCELED
}
