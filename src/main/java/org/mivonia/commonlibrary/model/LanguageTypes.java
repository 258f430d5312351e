/*
 * Catalogue of supported locales, each pairing a LanguageSort key, a language group and country,
 * ISO3 and short code pairs, and a sample sentence. getDefaultLanguageType maps a Locale to an
 * entry: it first tries an exact ISO3 language-and-country match through getLanguageByISO3, then
 * matches the ISO3 language alone. getLanguage does an exact match on the short codes. Each lookup
 * returns UNKNOWN rather than null when nothing fits, though a null array argument throws.
 * getDisplayLanguage turns an entry into a label from the group and country string resources and
 * keeps it on the constant.
 */
package org.mivonia.commonlibrary.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public enum LanguageTypes {

    /**
     * Arguments per constant: sort key, language group, country qualifier, ISO3 {language,
     * country}, short {language, country}, sample sentence. Declaration order matters to the
     * fallback in getDefaultLanguageType, which takes the first constant with the locale's ISO3
     * language. So any English locale without its own entry resolves to EN_US, and any Spanish one
     * to ES_ES.
     */
    EN_US(LanguageSort.SORT_EN_US, LanguageGroupType.EN, CountryType.US,new String[]{"eng","USA"},new String[] {"en","US"}, "This is an example of English speech synthesis."),
    EN_AU(LanguageSort.SORT_EN_AU, LanguageGroupType.EN, CountryType.AU,new String[]{"eng","AUS"},new String[] {"en","AU"}, "This is an example of English speech synthesis."),
    EN_GB(LanguageSort.SORT_EN_GB, LanguageGroupType.EN, CountryType.GB,new String[]{"eng","GBR"},new String[] {"en","GB"}, "This is an example of English speech synthesis."),
    EN_IE(LanguageSort.SORT_EN_IE, LanguageGroupType.EN, CountryType.IE,new String[]{"eng","IRL"},new String[] {"en","IE"}, "This is an example of English speech synthesis."),
    EN_NZ(LanguageSort.SORT_EN_NZ, LanguageGroupType.EN, CountryType.NZ,new String[]{"eng","NZL"},new String[] {"en","NZ"}, "This is an example of English speech synthesis."),
    EN_IN(LanguageSort.SORT_EN_IN, LanguageGroupType.EN, CountryType.IN,new String[]{"eng","IND"},new String[] {"en","IN"}, "This is an example of English speech synthesis."),
    EN_ZA(LanguageSort.SORT_EN_ZA, LanguageGroupType.EN, CountryType.ZA,new String[]{"eng","ZAF"},new String[] {"en","ZA"}, "This is an example of English speech synthesis."),
    ES_ES(LanguageSort.SORT_ES_ES, LanguageGroupType.ES, CountryType.DEFAULT,new String[]{"spa","ESP"},new String[] {"es","ES"}, "Este es un ejemplo de síntesis de voz española."),
    ES_MX(LanguageSort.SORT_ES_MX, LanguageGroupType.ES, CountryType.MX,new String[]{"spa","MEX"},new String[] {"es","MX"}, "Este es un ejemplo de síntesis de voz española."),
    ES_US(LanguageSort.SORT_ES_US, LanguageGroupType.ES, CountryType.US,new String[]{"spa","USA"},new String[] {"es","US"}, "Este es un ejemplo de síntesis de voz española."),
    FR_FR(LanguageSort.SORT_FR_FR, LanguageGroupType.FR, CountryType.DEFAULT,new String[]{"fra","FRA"},new String[] {"fr","FR"}, "C'est un exemple de synthèse phonétique française."),
    FR_BE(LanguageSort.SORT_FR_BE, LanguageGroupType.FR, CountryType.BE,new String[]{"fra","BEL"},new String[] {"fr","BE"}, "C'est un exemple de synthèse phonétique française."),
    FR_CA(LanguageSort.SORT_FR_CA, LanguageGroupType.FR, CountryType.CA,new String[]{"fra","CAN"},new String[] {"fr","CA"}, "C'est un exemple de synthèse phonétique française."),
    DE_DE(LanguageSort.SORT_DE_DE, LanguageGroupType.DE, CountryType.DEFAULT,new String[]{"deu","DEU"},new String[] {"de","DE"}, "Dies ist ein Beispiel für die deutsche Sprachsynthese."),
    DE_AT(LanguageSort.SORT_DE_AT, LanguageGroupType.DE, CountryType.AT,new String[]{"deu","AUT"},new String[] {"de","AT"}, "Dies ist ein Beispiel für die deutsche Sprachsynthese."),
    AR_AR(LanguageSort.SORT_AR_AR, LanguageGroupType.AR, CountryType.DEFAULT,new String[]{"ara","001"},new String[] {"ar","001"}, "هذا هو مثال على تركيب الكلام العربي . . . . . . ."),
    AR_AE(LanguageSort.SORT_AR_AE, LanguageGroupType.AR, CountryType.AE,new String[]{"ara","ARE"},new String[] {"ar","AE"}, "هذا هو مثال على تركيب الكلام العربي . . . . . . ."),
    NL_BE(LanguageSort.SORT_NL_BE, LanguageGroupType.NL, CountryType.BE,new String[]{"nld","BEL"},new String[] {"nl","BE"}, "Dit is een voorbeeld van Nederlandse spraaksynthese."),
    NL_NL(LanguageSort.SORT_NL_NL, LanguageGroupType.NL, CountryType.DEFAULT,new String[]{"nld","NLD"},new String[] {"nl","NL"}, "Dit is een voorbeeld van Nederlandse spraaksynthese."),
    PT_BR(LanguageSort.SORT_PT_BR, LanguageGroupType.PT, CountryType.BR,new String[]{"por","BRA"},new String[] {"pt","BR"}, "Este é um exemplo de síntese de fala portuguesa."),
    PT_PT(LanguageSort.SORT_PT_PT, LanguageGroupType.PT, CountryType.PT,new String[]{"por","PRT"},new String[] {"pt","PT"}, "Este é um exemplo de síntese da fala portuguesa."),
    JA_JP(LanguageSort.SORT_JA_JP, LanguageGroupType.JA, CountryType.DEFAULT,new String[]{"jpn","JPN"},new String[] {"ja","JP"}, "これは日本語音声合成の例です。"),
    RU_RU(LanguageSort.SORT_RU_RU, LanguageGroupType.RU, CountryType.DEFAULT,new String[]{"rus","RUS"},new String[] {"ru","RU"}, "Это пример синтеза речи на русском языке."),
    HI_IN(LanguageSort.SORT_HI_IN, LanguageGroupType.HI, CountryType.IN,new String[]{"hin","IND"},new String[] {"hi","IN"}, "यह हिंदी बात सिंटेस का एक उदाहरण है."),
    IT_IT(LanguageSort.SORT_IT_IT, LanguageGroupType.IT, CountryType.DEFAULT,new String[]{"ita","ITA"},new String[] {"it","IT"}, "Questo è un esempio di sintesi vocale italiana."),
    TH_TH(LanguageSort.SORT_TH_TH, LanguageGroupType.TH, CountryType.DEFAULT,new String[]{"tha","THA"},new String[] {"th","TH"}, "นี่คือตัวอย่างของการสังเคราะห์เสียงภาษาไทย."),
    KO_KR(LanguageSort.SORT_KO_KR, LanguageGroupType.KO, CountryType.DEFAULT,new String[]{"kor","KOR"},new String[] {"ko","KR"}, "이것은 음성 합성의 범례이다."),
    CA_ES(LanguageSort.SORT_CA_ES, LanguageGroupType.CA, CountryType.ES,new String[]{"cat","ESP"},new String[] {"ca","ES"}, "Aquest és un exemple de síntesi de la paraula catalana."),
    DK_DA(LanguageSort.SORT_DK_DA, LanguageGroupType.DK, CountryType.DEFAULT,new String[]{"dan","DNK"},new String[] {"da","DK"}, "Dette er et eksempel på dansk talesyntese."),
    FI_FI(LanguageSort.SORT_FI_FI, LanguageGroupType.FI, CountryType.DEFAULT,new String[]{"fin","FIN"},new String[] {"fi","FI"}, "Tämä on esimerkki suomenkielisestä puhesynteesistä."),
    IS_IS(LanguageSort.SORT_IS_IS, LanguageGroupType.IS, CountryType.DEFAULT,new String[]{"isl","ISL"},new String[] {"is","IS"}, "Þetta er dæmi á íslensku talmyndun."),
    NB_NO(LanguageSort.SORT_NB_NO, LanguageGroupType.NB, CountryType.DEFAULT,new String[]{"nob","NOR"},new String[] {"nb","NO"}, "Dette er et eksempel på norsk talesyntese."),
    PL_PL(LanguageSort.SORT_PL_PL, LanguageGroupType.PL, CountryType.DEFAULT,new String[]{"pol","POL"},new String[] {"pl","PL"}, "Jest to przykład polskiej syntezy mowy."),
    RO_RO(LanguageSort.SORT_RO_RO, LanguageGroupType.RO, CountryType.DEFAULT,new String[]{"ron","ROU"},new String[] {"ro","RO"}, "Acesta este un exemplu de sinteză a vorbirii românești."),
    SV_SE(LanguageSort.SORT_SV_SE, LanguageGroupType.SV, CountryType.DEFAULT,new String[]{"swe","SWE"},new String[] {"sv","SE"}, "Detta är ett exempel på svensk talsyntes."),
    TR_TR(LanguageSort.SORT_TR_TR, LanguageGroupType.TR, CountryType.DEFAULT,new String[]{"tur","TUR"},new String[] {"tr","TR"}, "Bu Türk konuşma sintezi örneğidir."),
    CY_GB(LanguageSort.SORT_CY_GB, LanguageGroupType.CY, CountryType.GB,new String[]{"cym","GBR"},new String[] {"cy","GB"}, "Dyma enghraifft o gystrawen llais Weleg."),
    MS_MY(LanguageSort.SORT_MS_MY, LanguageGroupType.MS, CountryType.DEFAULT,new String[]{"msa","MYS"},new String[] {"ms","MY"}, "Ini contoh sintesis ucapan."),
    CN_CH(LanguageSort.SORT_CN_CH, LanguageGroupType.CN, CountryType.DEFAULT,new String[]{"zho","CHN"},new String[] {"zh","CN"}, "这是一条中文语音合成的范例。"),
    CN_YUE(LanguageSort.SORT_CN_YUE, LanguageGroupType.YUE, CountryType.DEFAULT,new String[]{"yue","HKG"},new String[] {"yue","HK"}, "呢一条粤语语音合成嘅范例。"),
    /**
     * Result of every lookup that finds nothing; its label comes from LanguageGroupType.UNKNOWN
     * and CountryType.DEFAULT.
     */
    UNKNOWN(LanguageSort.SORT_UNKNOWN, LanguageGroupType.UNKNOWN, CountryType.DEFAULT,new String[]{"",""},new String[]{"",""}, "");

    private final int sort;
    public final LanguageGroupType languageGroupType;
    public final CountryType countryType;
    /**
     * Holds {ISO3 language, ISO3 country} as Locale reports them, e.g. {"spa","MEX"}.
     * getLanguageByISO3 matches both elements; the fallback in getDefaultLanguageType matches the
     * first element alone.
     */
    public final String[] iso3Language;
    /**
     * Holds the {language, country} short codes that getLanguage matches; every entry has two
     * elements, though getLanguage also handles a third.
     */
    public final String[] language;
    public final String sampleText;
    /**
     * Label cache filled by getDisplayLanguage. Each enum constant exists once per process, so the
     * cached string is shared by all callers.
     */
    public String displayLanguageName ;

    LanguageTypes(int sort, LanguageGroupType languageGroupType, CountryType countryType, String[] iso3Language, String[] language, String sampleText) {
        this.sort = sort;
        this.languageGroupType = languageGroupType;
        this.countryType = countryType;
        this.iso3Language = iso3Language;
        this.language = language;
        this.sampleText = sampleText;
    }

    /**
     * Maps a Locale to an entry in two passes: an exact ISO3 language-and-country match, then the
     * first constant in declaration order with the same ISO3 language, else UNKNOWN. For example,
     * English in Canada gives {"eng","CAN"}, which no entry has, so the loop returns EN_US, the
     * first "eng" entry. A locale whose language no entry uses yields UNKNOWN.
     */
    public static LanguageTypes getDefaultLanguageType(Locale locale) {
        // Locale.getISO3Language and getISO3Country throw MissingResourceException when no
        // three-letter code exists, and that exception propagates from here.
        LanguageTypes languageTypes = getLanguageByISO3(new String[] {locale.getISO3Language(), locale.getISO3Country()});
        // getLanguageByISO3 reports no match as UNKNOWN, so that value is what sends control into
        // the language-only fallback.
        if (languageTypes==null||languageTypes == UNKNOWN) {
            for (LanguageTypes type : LanguageTypes.values()) {
                if (TextUtils.equals(type.iso3Language[0], locale.getISO3Language())) {
                    return type;
                }
            }
        }else {
            return languageTypes;
        }
        // Reached when the fallback finds no entry with the locale's ISO3 language.
        return UNKNOWN;
    }
    /**Looks up a language by its language and country codes
     * @param language language code array, e.g. String[] {"zh","CN"}
     * @return LanguageTypes*/
    public static LanguageTypes getLanguage(String[] language) {
        boolean match;
        // Returns the first entry whose codes match. Code pairs are unique across entries, so
        // declaration order does not change the result. Matching is case-sensitive, so {"EN","us"}
        // falls through to UNKNOWN.
        for (LanguageTypes type : LanguageTypes.values()) {
            // Inputs shorter than two elements never match, and a null element only matches a null
            // code, which no entry has. A null array throws NullPointerException here.
            match = language.length >= 2
                    && TextUtils.equals(language[0], type.language[0])
                    && TextUtils.equals(language[1], type.language[1]);
            // A three-part entry would also require a matching third input element. All the
            // entries declared here have two parts, so extra input elements are ignored, and
            // {"zh","CN","x"} still yields CN_CH.
            if (type.language.length > 2) {
                match = match && language.length >= 3 && TextUtils.equals(language[2], type.language[2]);
            }
            if (match) {
                return type;
            }
        }
        return UNKNOWN;
    }
    /**Looks up a language by locale.getISO3Language() and locale.getISO3Country()
     * @param iso3Language ISO3 language value array, String[] {"zho","CHN"}
     * @return LanguageTypes*/
    public static LanguageTypes getLanguageByISO3(String[] iso3Language) {
        boolean match;
        // ISO3 pairs are unique too, so {"fra","BEL"} yields FR_BE and {"nld","BEL"} yields NL_BE
        // regardless of order. Unlike getLanguage, this method never compares a third element.
        for (LanguageTypes type : LanguageTypes.values()) {
            // Same guards as getLanguage: fewer than two elements means no match, and a null array
            // throws.
            match = iso3Language.length >= 2
                    && TextUtils.equals(iso3Language[0], type.iso3Language[0])
                    && TextUtils.equals(iso3Language[1], type.iso3Language[1]);
            if (match) {
                return type;
            }
        }
        return UNKNOWN;
    }
    /**
     * Builds a label from the group name resource, adds " (country)" when the country resource
     * resolves to non-empty text, and caches the result on the constant. Because the cache is
     * checked first, a later call with a Context in another locale still returns the first label
     * built.
     */
    public String getDisplayLanguage(Context context) {
        // An empty group name is never treated as cached, so such an entry re-reads the resources
        // on each call.
        if(!TextUtils.isEmpty(displayLanguageName)) {
            return displayLanguageName;
        }
        displayLanguageName = context.getString(this.languageGroupType.resId);
        String countryName = context.getString(this.countryType.getResId());
        if(!TextUtils.isEmpty(countryName)) {
            // Joins the two strings as "group (country)"; for example, strings "A" and "B" give "A
            // (B)".
            displayLanguageName = String.format("%s (%s)", displayLanguageName, countryName);
        }
        return displayLanguageName;
    }

    public LanguageGroupType getLanguageGroupType() {
        return languageGroupType;
    }

    public String getSampleText() {
        return sampleText;
    }

    /**
     * Equals ordinal() + 1 for every constant, running from 1 for EN_US to 41 for UNKNOWN.
     */
    public int getSort() {
        return sort;
    }
}
