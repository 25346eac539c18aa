/*
 * Dated information item in a category, with title and message; toString gives "Id:Titel".
 */
package com.ixtadex.nvkc.objects;

import java.util.Date;

public class Informatie {
    public String Id;
    public String CategorieId;
    public String Titel;
    public String Bericht;
    public Date Datum;

    public String toString() {
        return Id + ":" + Titel;
    }
}
