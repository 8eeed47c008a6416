// Stand-in for Google UMP (not served). By default consent is not required and ads may be
// requested. Where consentRequired is set (a user in a consent region), the consent form is a
// plain dialog; the answer is stored as the IAB TCF values in the default shared preferences,
// as the SDK stores it, and the form is not required again while they are there.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import androidx.preference.PreferenceManager;

public final class UserMessagingPlatform {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    /** Whether the user is in a region where ad consent is required. */
    public static volatile boolean consentRequired;

    private static SharedPreferences prefs;

    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation() {
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            onSuccess.onConsentInfoUpdateSuccess();
        }

        @Override
        public int getConsentStatus() {
            if (!consentRequired) return ConsentStatus.NOT_REQUIRED;
            return prefs.contains("IABTCF_TCString") ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
        }

        @Override
        public boolean canRequestAds() {
            return getConsentStatus() != ConsentStatus.REQUIRED;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return consentRequired ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
    };

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return CONSENT_INFORMATION;
    }

    /** Shows the form only while consent is required and not yet given; else tells the listener at once. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) showForm(activity, listener);
        else listener.onConsentFormDismissed(null);
    }

    /** The form again where privacy options apply; elsewhere an internal error (code 1). */
    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) showForm(activity, listener);
        else listener.onConsentFormDismissed(new FormError(1, "Privacy options form is not available"));
    }

    private static void showForm(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity).setMessage("Ads personalization")
                .setPositiveButton("Consent", (d, w) -> store(true))
                .setNegativeButton("Do not consent", (d, w) -> store(false))
                .setOnDismissListener(d -> listener.onConsentFormDismissed(null))
                .show();
    }

    /** TCF v2 values: purposes 1-10 and Google (vendor 755) consented to, or nothing. */
    private static void store(boolean consent) {
        byte[] core = new byte[12];
        long now = System.currentTimeMillis() / 100;
        setBits(core, 0, 6, 2);
        setBits(core, 6, 36, now);
        setBits(core, 42, 36, now);
        String vendors = consent ? new String(new char[754]).replace('\0', '0') + "1" : "";
        prefs.edit().putString("IABTCF_TCString", Base64.encodeToString(core, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP))
                .putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_PurposeConsents", consent ? "1111111111" : "0000000000")
                .putString("IABTCF_VendorConsents", vendors).apply();
    }

    private static void setBits(byte[] bytes, int from, int count, long value) {
        for (int i = 0; i < count; i++)
            if ((value >> (count - 1 - i) & 1) != 0) bytes[(from + i) / 8] |= (byte) (0x80 >> ((from + i) % 8));
    }
}
