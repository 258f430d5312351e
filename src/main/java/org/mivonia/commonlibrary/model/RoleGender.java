/*
 * Maps integer gender-and-age codes to enum constants, each paired with a label resource id from
 * GenderLabelRes; getValueByType turns a stored code back into a constant.
 */
package org.mivonia.commonlibrary.model;

import res.GenderLabelRes;

public enum RoleGender {
    /**
     * 未知性别和年龄
     */
    UNKNOWN(-1, GenderLabelRes.genderUnknown),

    /**
     * 女性
     */
    FEMALE(1, GenderLabelRes.genderFemale),
    /**
     * 男性
     */
    MALE(2, GenderLabelRes.genderMale),
    /**
     * 小女孩
     */
    GIRL(3, GenderLabelRes.genderGirl),
    /**
     * 小男孩
     */
    BOY(4, GenderLabelRes.genderBoy);

    private int type;

    private int resId;

    RoleGender(int type, int resId) {
        this.type = type;
        this.resId = resId;
    }

    /**
     * Unlisted codes such as 0 or 5 return UNKNOWN, the same as the explicit -1.
     */
    public static RoleGender getValueByType(int type) {
        for (RoleGender value : RoleGender.values()) {
            if (value.type == type) {
                return value;
            }
        }
        return UNKNOWN;
    }

    public int getResId() {
        return resId;
    }

    public int getType() {
        return type;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    /**
     * Each constant is one shared instance, so this changes its code everywhere and alters what
     * getValueByType matches.
     */
    public void setType(int type) {
        this.type = type;
    }
}
