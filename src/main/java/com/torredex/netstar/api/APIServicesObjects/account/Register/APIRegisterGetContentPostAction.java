/*
 * Same shape as APIRegisterAction: only the SK security values, written under the key "SK" since
 * the field has no @SerializedName.
 */
package com.torredex.netstar.api.APIServicesObjects.account.Register;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues;

// Register
public class APIRegisterGetContentPostAction {

    public APISecurityValues SK;

    public APISecurityValues getSK() {
        return SK;
    }

    public void setSK(APISecurityValues SK) {
        this.SK = SK;
    }

}
