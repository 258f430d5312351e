/*
 * Mutable description of one role: its id, engine type, name, languages, engine parameters,
 * descriptive text and the ResourceModel entries it needs to download. Fields are filled by
 * setters after no-argument construction, and getUid derives a key from id and engineType once
 * they are set.
 */
package org.mivonia.commonlibrary.model;

import app.storage.HashUtils;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

public class RoleModel implements Serializable {
    private String id;
    /** 引擎类型 */
    private String engineType;
    private String roleName;
    private String[] language;
    /**
     * Stored by reference like the language and modelResources arrays, so edits made through a
     * getter's result change this object.
     */
    private HashMap<String, String> params;

    /** 语言描述 */
    private String languageDes;
    /** 测试文本 */
    private String testText;
    /** 测试播放 */
    private String testPlay;
    /** 如果当前role不可用则置该标志为true */
    private boolean expire;
    /** 包含的下载资源 */
    private ResourceModel[] modelResources;
    /** 生成该Model的唯一标识 */
    private String uid;

    /**
     * Stored as a plain int with no range check.
     */
    private int genderAndAgeDes;

    public String getEngineType() {
        return engineType;
    }

    public int getGenderAndAgeDes() {
        return genderAndAgeDes;
    }

    public String getId() {
        return id;
    }

    public String[] getLanguage() {
        return language;
    }

    public String getLanguageDes() {
        return languageDes;
    }

    public ResourceModel[] getModelResources() {
        return modelResources;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getTestPlay() {
        return testPlay;
    }

    public String getTestText() {
        return testText;
    }

    /**
     * Hashes the UTF-8 bytes of "id=<id>,engineType=<engineType>" with HashUtils.md5 and caches
     * the result; e.g. id r1 and engineType e hash "id=r1,engineType=e", and a null field appears
     * as "null". Call it only after setId and setEngineType, because the cached value is not
     * recomputed when they change later.
     */
    public String getUid() {
        if (uid != null) {
            return uid;
        }
        return uid = HashUtils.md5(String.format("id=%s,engineType=%s", getId(), getEngineType()).getBytes(StandardCharsets.UTF_8));
    }

    public boolean isExpire() {
        return expire;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public void setExpire(boolean expire) {
        this.expire = expire;
    }

    public void setGenderAndAgeDes(int genderAndAgeDes) {
        this.genderAndAgeDes = genderAndAgeDes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguage(String[] language) {
        this.language = language;
    }

    public void setLanguageDes(String languageDes) {
        this.languageDes = languageDes;
    }

    public void setModelResources(ResourceModel[] modelResources) {
        this.modelResources = modelResources;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setTestPlay(String testPlay) {
        this.testPlay = testPlay;
    }

    public void setTestText(String testText) {
        this.testText = testText;
    }

    /**
     * Prints only id, roleName and language; the other fields are left out.
     */
    @Override
    public String toString() {
        return "RoleModel{" +
                "id='" + id + '\'' +
                ", roleName='" + roleName + '\'' +
                ", language=" + Arrays.toString(language) +
                '}';
    }
}
