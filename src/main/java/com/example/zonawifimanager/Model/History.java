/*
 * Holds one transaction record as seven string fields. The record is filled either one field at a
 * time through setters after the empty constructor, or all at once by the second constructor,
 * which routes each argument through its setter.
 */
package com.example.zonawifimanager.Model;

public class History {
    public History(){

    }

    public String dana_id,jumlah,total,tipe,metode,date,month;
    public void setDanaid(String v){dana_id = v;}
    public void setJumlah(String v){jumlah = v;}
    public void setTotal(String v){total = v;}
    /**
     * setType and getType read and write the field named tipe.
     */
    public void setType(String v){tipe = v;}
    public void setMetode(String v){metode = v;}
    public void setDate(String v){date = v;}
    public void setMonth(String v){month = v;}

    public String getDanaid(){return dana_id;}
    public String getJumlah(){return jumlah;}
    public String getTotal(){return total;}
    public String getType(){return tipe;}
    public String getMetode(){return metode;}
    public String getDate(){return date;}
    public String getMonth(){return month;}


    /**
     * Arguments go in the order dana_id, jumlah, total, tipe, metode, date, month; swapping two of
     * them still compiles but puts the values in the wrong fields.
     */
    public History(String dana_id,
                   String jumlah,
                   String total,
                   String tipe,
                   String metode,
                   String date, String month){
        setDanaid(dana_id);
        setJumlah(jumlah);
        setTotal(total);
        setType(tipe);
        setMetode(metode);
        setDate(date);
        setMonth(month);
    }


}
