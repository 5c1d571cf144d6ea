/*
 * Empty model class carried by SettingsFragment_ViewModel's LiveData; no fields.
 */
package com.torredex.netstar.ui.main.settings;

public class SettingsFragment_CustomModel {
}
