/*
 * Plain mutable holder for the settings of one request: a usage type code, a token count, a role
 * id, an engine name and a list of languages. Each value comes in through the constructor or a
 * setter and is read back unchanged, with no validation.
 */
package org.mivonia.commonlibrary.model;

import java.io.Serializable;

public class RequestTTSModel implements Serializable {
    private int usageType;
    private int tokens;
    private String roleId;
    private String engine;

    /**
     * The array is stored and returned by reference, so later changes a caller makes to it through
     * setLanguage or getLanguage show up in this object.
     */
    private String[] language;

    public RequestTTSModel(int usageType, int tokens, String roleId, String engine, String[] language) {
        this.usageType = usageType;
        this.tokens = tokens;
        this.roleId = roleId;
        this.engine = engine;
        this.language = language;
    }

    public String getEngine() {
        return engine;
    }

    public String[] getLanguage() {
        return language;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getTokens() {
        return tokens;
    }

    public int getUsageType() {
        return usageType;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public void setLanguage(String[] language) {
        this.language = language;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setTokens(int tokens) {
        this.tokens = tokens;
    }

    public void setUsageType(int usageType) {
        this.usageType = usageType;
    }
}
