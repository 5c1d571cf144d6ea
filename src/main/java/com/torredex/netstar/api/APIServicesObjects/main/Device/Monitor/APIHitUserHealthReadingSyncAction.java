/*
 * Pairs a selector id and an APISecurityValues_Authorized value with an Items string for a sync
 * request.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

public class APIHitUserHealthReadingSyncAction {

    public String SelectorId;
    /**
     * Items is a plain String, not a list, so any set of items must be turned into text before it
     * is set here, and this class neither encodes nor checks it.
     */
    public String Items;
    public APISecurityValues_Authorized SKA;

    public String getSelectorId() {
        return SelectorId;
    }

    public void setSelectorId(String selectorId) {
        this.SelectorId = selectorId;
    }

    public String getItems() {
        return Items;
    }

    public void setItems(String items) {
        this.Items = items;
    }

    public APISecurityValues_Authorized getSKA() {
        return SKA;
    }

    public void setSKA(APISecurityValues_Authorized SKA) {
        this.SKA = SKA;
    }
}
