package com.example.zonawifimanager.Model;

/**
 * One row of the settings menu: its title, its name and its icon's drawable id.
 */
public class MenuSettings {
    public String title, name;
    public int icon;

    public MenuSettings(String title, String name, int icon) {
        this.title = title;
        this.name = name;
        this.icon = icon;
    }

    public String getTitle(){return this.title;}
    public int getIcon(){return this.icon;}
}
