/*
 * Serializable holder for the pro-tier subset of Content: read and export allowances, their usage
 * counts and a pro limiting flag. No constructor is declared, so a new instance starts with every
 * count at zero and the flag false until the setters fill it in. The setters store values without
 * checks.
 */
package org.mivonia.commonlibrary.model;

import java.io.Serializable;

public class ContentResource implements Serializable {

    private long proReadTokens, proExportTokens;
    private boolean isProLimiting;
    private long usageProReadTokens, usageProExportTokens;

    public long getProExportTokens() {
        return proExportTokens;
    }

    public long getProReadTokens() {
        return proReadTokens;
    }

    public long getUsageProExportTokens() {
        return usageProExportTokens;
    }

    public long getUsageProReadTokens() {
        return usageProReadTokens;
    }

    public boolean isProLimiting() {
        return isProLimiting;
    }

    public void setProExportTokens(long proExportTokens) {
        this.proExportTokens = proExportTokens;
    }

    public void setProLimiting(boolean proLimiting) {
        isProLimiting = proLimiting;
    }

    public void setProReadTokens(long proReadTokens) {
        this.proReadTokens = proReadTokens;
    }

    public void setUsageProExportTokens(long usageProExportTokens) {
        this.usageProExportTokens = usageProExportTokens;
    }

    public void setUsageProReadTokens(long usageProReadTokens) {
        this.usageProReadTokens = usageProReadTokens;
    }
}
