/*
 * Plain data holder for a folder; toString joins Id and Naam with a colon.
 */
package com.ixtadex.nvkc.objects;

public class Folder {
    public String Id;
    public String Naam;
    public int Blok;

    public String toString() {
        return Id + ":" + Naam;
    }
}
