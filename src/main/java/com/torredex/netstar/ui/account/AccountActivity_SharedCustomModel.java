/*
 * Plain holder for one shared string, the previous fragment's name, stored inside the shared view
 * model's LiveData. It is null until set.
 */
package com.torredex.netstar.ui.account;

public class AccountActivity_SharedCustomModel {

    public String _prevFragmentName; //To remember the previous fragment

    //getters, setters
    public String get_prevFragmentName() {
        return _prevFragmentName;
    }

    public void set_prevFragmentName(String _prevFragmentName) {
        this._prevFragmentName = _prevFragmentName;
    }
}
