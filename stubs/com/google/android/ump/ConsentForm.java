// Stand-in for Google User Messaging Platform (UMP, not served here): consent needs no form and allows ad requests.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
