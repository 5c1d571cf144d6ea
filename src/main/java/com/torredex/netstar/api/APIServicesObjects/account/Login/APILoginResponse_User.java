/*
 * Gson target for the "user" object of the login reply; each JSON key maps to one public String
 * field with a plain getter and setter, and a key missing from the reply leaves its field null.
 */
package com.torredex.netstar.api.APIServicesObjects.account.Login;

import com.google.gson.annotations.SerializedName;

// Login: the signed-in user's profile
public class APILoginResponse_User {

    @SerializedName("name")
    public String Name;

    @SerializedName("surname")
    public String Surname;

    /**
     * Kept as the server's text; no set of allowed values is checked here.
     */
    @SerializedName("gender")
    public String Gender;

    /**
     * Paths relative to Helper.getContentWebsiteUrl().
     */
    @SerializedName("avatar256")
    public String Avatar256;
    /**
     * Same as Avatar256 but for the 512 size, relative to the same content base URL.
     */
    @SerializedName("avatar512")
    public String Avatar512;

    @SerializedName("email")
    public String Email;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getSurname() {
        return Surname;
    }

    public void setSurname(String surname) {
        Surname = surname;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getAvatar256() {
        return Avatar256;
    }

    public void setAvatar256(String avatar256) {
        Avatar256 = avatar256;
    }

    public String getAvatar512() {
        return Avatar512;
    }

    public void setAvatar512(String avatar512) {
        Avatar512 = avatar512;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

}
