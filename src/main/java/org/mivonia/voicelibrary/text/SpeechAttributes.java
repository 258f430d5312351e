/*
 * Mutable set of speed, pitch, volume and role, with value equality over all four fields. clone
 * gives a separate object, so blocks split from one source can change their settings
 * independently.
 */
package org.mivonia.voicelibrary.text;

import java.util.Objects;

/**
 * Represents speech settings to export to the TTS engine.
 */
public class SpeechAttributes {
    /**
     * No range is enforced here; values read from markup are clamped to 0–100 by
     * TextBlock.parsePercent, but the setters accept any int.
     */
    public int speed;
    public int pitch;
    public int volume;
    public String role;

    public SpeechAttributes(int speed, int pitch, int volume, String role) {
        this.speed = speed;
        this.pitch = pitch;
        this.volume = volume;
        this.role = role;
    }

    @Override
    public SpeechAttributes clone() {
        return new SpeechAttributes(speed, pitch, volume, role);
    }

    public int getPitch() {
        return pitch;
    }

    public String getRole() {
        return role;
    }

    public int getSpeed() {
        return speed;
    }

    public int getVolume() {
        return volume;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SpeechAttributes that = (SpeechAttributes) o;
        // role is dereferenced on this side, so this object's role must be non-null when equals
        // runs.
        return speed == that.speed &&
                pitch == that.pitch &&
                volume == that.volume &&
                role.equals(that.role);
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal attribute sets always get equal
        // hashes.
        return Objects.hash(speed, pitch, volume, role);
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

}
