/*
 * Request payload pairing error-log text with an APISecurityValues_Authorized object; the setters
 * store values as given, with no trimming or length limit.
 */
package com.torredex.netstar.api.APIServicesObjects.other.ErrorLog;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

public class APIStoreMobileAppErrorLogTextPostAction {
    public String Text;
    public APISecurityValues_Authorized SKA;

 public String getText() {
     return Text;
 }
 public void setText(String value) {
     this.Text = value;
 }


 public APISecurityValues_Authorized getSKA() {
     return SKA;
 }
 public void setSKA(APISecurityValues_Authorized value) {
     this.SKA = value;
 }


}
