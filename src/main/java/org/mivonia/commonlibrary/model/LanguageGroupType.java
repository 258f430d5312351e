/*
 * Language families that LanguageTypes groups its entries under, each holding a GenderLabelRes
 * string resource id for the family name; UNKNOWN backs LanguageTypes.UNKNOWN.
 */
package org.mivonia.commonlibrary.model;

import res.GenderLabelRes;

public enum LanguageGroupType {
    UNKNOWN(GenderLabelRes.languageUnknown),
    CN(GenderLabelRes.languageCn),
    YUE(GenderLabelRes.languageYue),
    EN(GenderLabelRes.languageEn),
    JA(GenderLabelRes.languageJa),
    FR(GenderLabelRes.languageFr),
    RU(GenderLabelRes.languageRu),
    DE(GenderLabelRes.languageDe),
    HI(GenderLabelRes.languageHi),
    IT(GenderLabelRes.languageIt),
    TH(GenderLabelRes.languageTh),
    KO(GenderLabelRes.languageKo),
    ES(GenderLabelRes.languageEs),
    MS(GenderLabelRes.languageMs),
    AR(GenderLabelRes.languageAr),
    NL(GenderLabelRes.languageNl),
    CA(GenderLabelRes.languageCa),
    DK(GenderLabelRes.languageDk),
    FI(GenderLabelRes.languageFi),
    IS(GenderLabelRes.languageIs),
    NB(GenderLabelRes.languageNb),
    PL(GenderLabelRes.languagePl),
    PT(GenderLabelRes.languagePt),
    RO(GenderLabelRes.languageRo),
    SV(GenderLabelRes.languageSv),
    TR(GenderLabelRes.languageTr),
    CY(GenderLabelRes.languageCy),
    ;

    /**
     * Read directly by getDisplayLanguage as the first part of labels shaped like "Name
     * (Country)". It is public and non-final, and unlike CountryType it has no getter.
     */
    public int resId;

    LanguageGroupType(int resId) {
        this.resId = resId;
    }

}
