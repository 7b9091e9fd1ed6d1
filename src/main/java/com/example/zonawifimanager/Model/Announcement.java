/*
 * Holds one announcement's title and description, set once by the constructor and read back
 * through the two getters.
 */
package com.example.zonawifimanager.Model;

public class Announcement {
    public Announcement(String titel, String desc) {
        an_detail_title = titel;an_detail_desc = desc;
    }
    public String an_detail_title,an_detail_desc;
    public String getTitle(){return this.an_detail_title;}
    public String getDesc(){return this.an_detail_desc;}

}
