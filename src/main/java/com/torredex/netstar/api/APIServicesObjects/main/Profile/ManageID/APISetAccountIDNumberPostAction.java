/*
 * Request payload pairing the new ID number text with an APISecurityValues_Authorized object; both
 * are public fields, also reachable through getters and setters that store values unchanged.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.ManageID;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

public class APISetAccountIDNumberPostAction {
        /**
         * Kept as a plain String, so nothing here checks its format or length.
         */
        public String NewIdNumber;
        public APISecurityValues_Authorized SKA;

        public String getNewIdNumber() {
            return NewIdNumber;
        }
        public void setNewIdNumber(String value) {
            this.NewIdNumber = value;
        }

        public APISecurityValues_Authorized getSKA() {
            return SKA;
        }
        public void setSKA(APISecurityValues_Authorized value) {
            this.SKA = value;
        }
}
