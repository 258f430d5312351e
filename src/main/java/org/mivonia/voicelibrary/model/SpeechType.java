/*
 * Three speech kinds, each bound to a fixed integer code from 1 to 3.
 */
package org.mivonia.voicelibrary.model;

public enum SpeechType {
    READ(1), EXPORT(2), SERVICE(3);
    public int type;

    SpeechType(int type) {
        this.type = type;

    }

    public int getType() {
        return type;
    }
}
