package com.torredex.netstar.ui.main;

//This class has the variables that are shared across the main activity and its fragments,
//it is stored in the ViewModel class so that the values can be preserved.

public class MainActivity_SharedCustomModel {

    /**
     * Null until a caller sets it, so readers must handle null.
     */
    public String _prevFragmentName;

    public String get_prevFragmentName() {
        return _prevFragmentName;
    }

    public void set_prevFragmentName(String value) {
        _prevFragmentName = value;
    }
}
