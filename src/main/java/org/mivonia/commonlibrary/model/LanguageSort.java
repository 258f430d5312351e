/*
 * Integer sort keys, one per LanguageTypes constant, numbered 1 to 41 in the order that enum
 * declares its constants. So getSort always equals the constant's ordinal() plus one; for example,
 * ES_MX is declared ninth and gets 9.
 */
package org.mivonia.commonlibrary.model;

public class LanguageSort {
    /**
     * English variants take 1 to 7, so ordering entries ascending by getSort puts EN_US first.
     */
    public static final int SORT_EN_US = 1;
    public static final int SORT_EN_AU = 2;
    public static final int SORT_EN_GB = 3;
    public static final int SORT_EN_IE = 4;
    public static final int SORT_EN_NZ = 5;
    public static final int SORT_EN_IN = 6;
    public static final int SORT_EN_ZA = 7;
    public static final int SORT_ES_ES = 8;
    public static final int SORT_ES_MX = 9;
    public static final int SORT_ES_US = 10;
    public static final int SORT_FR_FR = 11;
    public static final int SORT_FR_BE = 12;
    public static final int SORT_FR_CA = 13;
    public static final int SORT_DE_DE = 14;
    public static final int SORT_DE_AT = 15;
    public static final int SORT_AR_AR = 16;
    public static final int SORT_AR_AE = 17;
    public static final int SORT_NL_BE = 18;
    public static final int SORT_NL_NL = 19;
    public static final int SORT_PT_BR = 20;
    public static final int SORT_PT_PT = 21;
    public static final int SORT_JA_JP = 22;
    public static final int SORT_RU_RU = 23;
    public static final int SORT_HI_IN = 24;
    public static final int SORT_IT_IT = 25;
    public static final int SORT_TH_TH = 26;
    public static final int SORT_KO_KR = 27;
    public static final int SORT_CA_ES = 28;
    public static final int SORT_DK_DA = 29;
    public static final int SORT_FI_FI = 30;
    public static final int SORT_IS_IS = 31;
    public static final int SORT_NB_NO = 32;
    public static final int SORT_PL_PL = 33;
    public static final int SORT_RO_RO = 34;
    public static final int SORT_SV_SE = 35;
    public static final int SORT_TR_TR = 36;
    public static final int SORT_CY_GB = 37;
    public static final int SORT_MS_MY = 38;
    public static final int SORT_CN_CH = 39;
    public static final int SORT_CN_YUE = 40;
    /**
     * This is the highest key, so UNKNOWN sorts last in ascending order. A new language given a
     * key above 41 would sort after it unless this value is raised.
     */
    public static final int SORT_UNKNOWN = 41;
}
