/*
 * Dated notice with title and message; toString shows only Titel.
 */
package com.ixtadex.nvkc.objects;

import java.util.Date;

public class Storing {
    public String Id;
    public String Titel;
    public String Bericht;
    public Date Datum;

    public String toString(){
        return Titel;
    }
}
