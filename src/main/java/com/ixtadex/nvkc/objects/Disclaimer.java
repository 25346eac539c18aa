/*
 * Plain data holder for a disclaimer's title and message text.
 */
package com.ixtadex.nvkc.objects;

public class Disclaimer {
    public String Titel;
    public String Bericht;
}
