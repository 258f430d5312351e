/*
 * Country qualifiers for LanguageTypes labels, each holding a GenderLabelRes string resource id
 * that getDisplayLanguage resolves with Context.getString.
 */
package org.mivonia.commonlibrary.model;

import res.GenderLabelRes;

public enum  CountryType {

    /**
     * Given to entries such as ES_ES and JA_JP; getDisplayLanguage appends a parenthesised country
     * only when the resolved string is non-empty.
     */
    DEFAULT(GenderLabelRes.countryDefault),
    US(GenderLabelRes.countryUs),
    AU(GenderLabelRes.countryAu),
    GB(GenderLabelRes.countryGb),
    IE(GenderLabelRes.countryIe),
    NZ(GenderLabelRes.countryNz),
    ZA(GenderLabelRes.countryZa),
    WLS(GenderLabelRes.countryWls),
    IN(GenderLabelRes.countryIn),
    BE(GenderLabelRes.countryBe),
    CA(GenderLabelRes.countryCa),
    AT(GenderLabelRes.countryAt),
    MX(GenderLabelRes.countryMx),
    ES(GenderLabelRes.countryEs),
    AE(GenderLabelRes.countryAe),
    BR(GenderLabelRes.countryBr),
    PT(GenderLabelRes.countryPt),
    ;

    public int resId;

    CountryType(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
