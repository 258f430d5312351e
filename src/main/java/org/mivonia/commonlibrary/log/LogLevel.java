/*
 * Log severity levels whose getOrdinal returns the rank given to each constant, not
 * Enum.ordinal(): ERROR yields 5 where ordinal() yields 4.
 */
package org.mivonia.commonlibrary.log;

public enum LogLevel {
    DEBUG(1),
    INFO(2),
    WARN(3),
    NONE(4),
    ERROR(5);

    private int ordinal;

    LogLevel(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return this.ordinal;
    }
}
