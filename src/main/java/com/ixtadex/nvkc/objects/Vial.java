/*
 * Plain data holder for a vial type; toString gives "Id:Naam".
 */
package com.ixtadex.nvkc.objects;

public class Vial {
    public String Id;
    public String Naam;
    public String Image;
    public String Type;

    public String toString() {
        return Id + ":" + Naam;
    }
}
