/*
 * Request payload for updating personal details: five strings plus an APISecurityValues_Authorized
 * object, each stored and returned unchanged by its setter and getter.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.Personal;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

public class APIUpdateUserPersonalInformationPostAction {

    public String Name;
    public String Surname;
    /**
     * A String like the other fields; this class places no limit on its length or content.
     */
    public String Avatar;
    /**
     * Held as free text rather than a date type, so its format is whatever the caller supplies;
     * nothing here parses or checks it.
     */
    public String DateOfBirth;
    public String Gender;
    public APISecurityValues_Authorized SKA;

    public String getName() {
        return Name;
    }
    public void setName(String value) {
        this.Name = value;
    }

    public String getSurname() {
        return Surname;
    }
    public void setSurname(String value) {
        this.Surname = value;
    }

    public String getAvatar() {
        return Avatar;
    }
    public void setAvatar(String value) {
        this.Avatar = value;
    }

    public String getDateOfBirth() {
        return DateOfBirth;
    }
    public void setDateOfBirth(String value) {
        this.DateOfBirth = value;
    }

    public String getGender() {
        return Gender;
    }
    public void setGender(String value) {
        this.Gender = value;
    }

    public APISecurityValues_Authorized getSKA() {
        return SKA;
    }
    public void setSKA(APISecurityValues_Authorized value) {
        this.SKA = value;
    }
}
