/*
 * Turns a parsed API error response into an error popup shown through PopupHelper, but only when
 * the status code is in the 4xx range; any other code returns without showing anything. The status
 * code picks a branch, and for 400, 401 and 404 the string Status then picks either a fixed text
 * or the server-supplied Message. Both overloads share the same branching. The one taking a Title
 * shows it in place of the default heading when it is non-null, while the Oops fallbacks and the
 * 403 case keep their own heading. The constructor must run first, since it builds the PopupHelper
 * bound to the given Activity.
 */
package com.torredex.netstar.extentions.framework;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.torredex.netstar.extentions.helpers.PopupHelper;

public class APIResponseNotSuccess {
    Fragment mFragment;
    /**
     * Activity handed to the PopupHelper, so popups appear over this screen.
     */
    Activity mContext;
    /**
     * Created once in the constructor and reused for every NotSuccess call.
     */
    PopupHelper popupHelper;

    //region Constructor
    public APIResponseNotSuccess(Activity mContext) {
        this.mContext = mContext;
        popupHelper = new PopupHelper(this.mContext);
    }
    //endregion

    // Only 4xx responses are shown to the user
    public void NotSuccess(String Title, System_MethodResponseGeneralDetailsObject ResponseDetailsObject) {

        // Codes outside 400–499 show no popup. For example, 500 or 302 return silently, while 418
        // passes and reaches the outer default, which shows "Oops" with the server Message.
        if (ResponseDetailsObject.StatusCode >= 400 && ResponseDetailsObject.StatusCode < 500){

            switch (ResponseDetailsObject.StatusCode) {
                case 400:
                    // A switch on a String throws NullPointerException when Status is null, so a
                    // 400, 401 or 404 response needs a Status value here.
                    switch(ResponseDetailsObject.Status){
                        case "notconfirmed_email":
                            // A null Title falls back to the "Not Confirmed" heading; the message
                            // is fixed text, and the server Message is not shown.
                            if(Title == null)
                                popupHelper.ShowError("Not Confirmed","The email address has not been verified yet.");
                            else
                                popupHelper.ShowError(Title,"The email address has not been verified yet.");
                            break;
                            case "notconfirmed_phonenumber":
                            if(Title == null)
                                popupHelper.ShowError("Not Confirmed","The phone number has not been verified yet.");
                            else
                                popupHelper.ShowError(Title,"The phone number has not been verified yet.");
                            break;
                        default:
                            // A 400 with an unrecognised Status shows the server Message under
                            // "Oops", and a Title passed in is not used.
                            popupHelper.ShowError("Oops",ResponseDetailsObject.Message);
                            break;
                    }
                    break;
                case 401:
                    // "unauthorized" shows the server Message, while "locked" replaces it with a
                    // fixed text.
                    switch (ResponseDetailsObject.Status) {
                        case "unauthorized":
                            if(Title == null)
                                popupHelper.ShowError("Unauthorized",ResponseDetailsObject.Message);
                            else
                                popupHelper.ShowError(Title, ResponseDetailsObject.Message);
                            break;
                        case "locked":
                            if(Title == null)
                                popupHelper.ShowError("Locked","The email address has not been verified yet.");
                            else
                                popupHelper.ShowError(Title,"The email address has not been verified yet.");
                            break;
                        default:
                            popupHelper.ShowError("Oops",ResponseDetailsObject.Message);
                            break;
                    }
                    break;
                case 403:
                    // 403 looks at neither Status nor Title, so it always shows the same heading
                    // and text.
                    popupHelper.ShowError("Locked","The email address has not been verified yet.");
                    break;
                case 404:
                    // Only "nodata" is mapped for 404; any other Status falls to the Oops popup
                    // with the server Message.
                    switch(ResponseDetailsObject.Status){
                        case "nodata":
                            if(Title == null)
                                popupHelper.ShowError("Not Found",ResponseDetailsObject.Message);
                            else
                                popupHelper.ShowError(Title, ResponseDetailsObject.Message);
                            break;
                        default:
                            popupHelper.ShowError("Oops",ResponseDetailsObject.Message);
                            break;
                    }
                    break;
                default:
                    // Other 4xx codes, such as 409 or 422, show the server Message under "Oops".
                    popupHelper.ShowError("Oops",ResponseDetailsObject.Message);
                    break;
            }

        }

    }
    /**
     * Same mapping as the overload above, with the default headings always used, which matches
     * passing a null Title there.
     */
    public void NotSuccess(System_MethodResponseGeneralDetailsObject ResponseDetailsObject) {

        if (ResponseDetailsObject.StatusCode >= 400 && ResponseDetailsObject.StatusCode < 500){

            switch (ResponseDetailsObject.StatusCode) {
                case 400:
                    switch(ResponseDetailsObject.Status){
                        case "notconfirmed_email":
                            popupHelper.ShowError("Not Confirmed","The email address has not been verified yet.");
                            break;
                        case "notconfirmed_phonenumber":
                            popupHelper.ShowError("Not Confirmed","The phone number has not been verified yet.");
                            break;
                        default:
                            popupHelper.ShowError("Oops",ResponseDetailsObject.Message);
                            break;
                    }
                    break;
                case 401:
                    switch (ResponseDetailsObject.Status) {
                        case "unauthorized":
                            popupHelper.ShowError("Unauthorized",ResponseDetailsObject.Message);
                            break;
                        case "locked":
                            popupHelper.ShowError("Locked","The email address has not been verified yet.");
                            break;
                        default:
                            popupHelper.ShowError("Oops",ResponseDetailsObject.Message);
                            break;
                    }
                    break;
                case 403:
                    popupHelper.ShowError("Locked","The email address has not been verified yet.");
                    break;
                case 404:
                    switch(ResponseDetailsObject.Status){
                        case "nodata":
                            popupHelper.ShowError("Not Found",ResponseDetailsObject.Message);
                            break;
                        default:
                            popupHelper.ShowError("Oops",ResponseDetailsObject.Message);
                            break;
                    }
                    break;
                default:
                    popupHelper.ShowError("Oops",ResponseDetailsObject.Message);
                    break;
            }
        }

    }

}
