package tech.jalvalor.core_sdk

import androidx.annotation.Keep

/**
 * An object to save its user's consent.
 */
object CrackleSettings {
    /**
     * Null means consent was never set, which differs from an explicit false.
     */
    internal var userConsent: Boolean? = null

    /**
     * Method to retrieve user's consent for ads.
     *
     * @return The Boolean value of user's consent for ads; true -> consent, false -> dissent.
     */
    fun getUserConsent(): Boolean? {
        return userConsent
    }

    /**
     * Method to save user's consent for ads.
     *
     * @param consent The Boolean value of user's consent for ads; true -> consent, false -> dissent.
     */
    @Keep
    fun setUserConsent(consent: Boolean) {
        userConsent = consent
    }
}
