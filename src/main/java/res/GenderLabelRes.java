/*
 * Holds string resource ids for voice-role labels as static int fields, each a copy of the
 * R.string field with the matching name, so code can pass them wherever a string resource id is
 * expected without naming R directly. The fields fall into four groups: genders, countries,
 * languages, and the two chooser titles. The class holds only these constants and has no
 * behaviour.
 */
package res;

import com.mivonia.texttospeech.R;

/**
 * String ids for genders, countries and languages of voice roles, and the open/share chooser
 * titles. countryDefault is the empty string, so a default-country language shows no "()".
 */
public final class GenderLabelRes {

    /**
     * Gender labels: one unknown fallback plus four gender and age labels.
     */
    public static final int genderUnknown = R.string.gender_unknown;
    public static final int genderFemale = R.string.gender_female;
    public static final int genderMale = R.string.gender_male;
    public static final int genderGirl = R.string.gender_girl;
    public static final int genderBoy = R.string.gender_boy;
    /**
     * Country labels. Some suffixes also occur among the language fields (Es, Ca), but those are
     * separate ids, so choose the field by its group prefix and not by its suffix alone.
     */
    public static final int countryDefault = R.string.country_default;
    public static final int countryUs = R.string.country_us;
    public static final int countryAu = R.string.country_au;
    public static final int countryGb = R.string.country_gb;
    public static final int countryIe = R.string.country_ie;
    public static final int countryNz = R.string.country_nz;
    public static final int countryZa = R.string.country_za;
    public static final int countryWls = R.string.country_wls;
    public static final int countryIn = R.string.country_in;
    public static final int countryBe = R.string.country_be;
    public static final int countryCa = R.string.country_ca;
    public static final int countryAt = R.string.country_at;
    public static final int countryMx = R.string.country_mx;
    public static final int countryEs = R.string.country_es;
    public static final int countryAe = R.string.country_ae;
    public static final int countryBr = R.string.country_br;
    public static final int countryPt = R.string.country_pt;
    /**
     * Language labels, starting with an unknown fallback. Each field maps one-to-one onto the
     * R.string entry of the same name.
     */
    public static final int languageUnknown = R.string.language_unknown;
    public static final int languageCn = R.string.language_cn;
    public static final int languageYue = R.string.language_yue;
    public static final int languageEn = R.string.language_en;
    public static final int languageJa = R.string.language_ja;
    public static final int languageFr = R.string.language_fr;
    public static final int languageRu = R.string.language_ru;
    public static final int languageDe = R.string.language_de;
    public static final int languageHi = R.string.language_hi;
    public static final int languageIt = R.string.language_it;
    public static final int languageTh = R.string.language_th;
    public static final int languageKo = R.string.language_ko;
    public static final int languageEs = R.string.language_es;
    public static final int languageMs = R.string.language_ms;
    public static final int languageAr = R.string.language_ar;
    public static final int languageNl = R.string.language_nl;
    public static final int languageCa = R.string.language_ca;
    public static final int languageDk = R.string.language_dk;
    public static final int languageFi = R.string.language_fi;
    public static final int languageIs = R.string.language_is;
    public static final int languageNb = R.string.language_nb;
    public static final int languagePl = R.string.language_pl;
    public static final int languagePt = R.string.language_pt;
    public static final int languageRo = R.string.language_ro;
    public static final int languageSv = R.string.language_sv;
    public static final int languageTr = R.string.language_tr;
    public static final int languageCy = R.string.language_cy;
    /**
     * Titles for the chooser dialogs that open or share a single audio file.
     */
    public static final int openAudioTitle = R.string.open_audio_title;
    public static final int shareAudioTitle = R.string.share_audio_title;

    /**
     * The private constructor keeps the class from being instantiated, since it only carries
     * constants.
     */
    private GenderLabelRes() {
    }
}
