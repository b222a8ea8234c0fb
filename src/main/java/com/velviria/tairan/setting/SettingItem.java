/*
 * Icon resource id and title for one row of the settings list.
 */
package com.velviria.tairan.setting;

public class SettingItem {
    public int icon;
    public String title;
}
