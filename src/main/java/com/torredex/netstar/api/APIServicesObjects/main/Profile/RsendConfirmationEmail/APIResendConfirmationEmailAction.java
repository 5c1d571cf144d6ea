/*
 * Request payload carrying an email address and an APISecurityValues object, built from
 * SecretsManager's _Anonymous generator, unlike the payloads here that use
 * APISecurityValues_Authorized.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.RsendConfirmationEmail;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues;

    public class APIResendConfirmationEmailAction {

        public String Email;
        public APISecurityValues SK;

        public String getEmail() {
            return Email;
        }
        public void setEmail(String value) {
            this.Email = value;
        }

        public APISecurityValues getSK() {
            return SK;
        }
        public void setSK(APISecurityValues SK) {
            this.SK = SK;
        }
    }
