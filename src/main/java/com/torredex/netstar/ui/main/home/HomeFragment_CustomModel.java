/*
 * Empty model type carried by HomeFragment_ViewModel's LiveData.
 */
package com.torredex.netstar.ui.main.home;

public class HomeFragment_CustomModel {
}
