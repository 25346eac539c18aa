/*
 * Plain data holder for a contact in a category, with phone, email, image and extra key-value
 * properties; toString gives "Id:Naam".
 */
package com.ixtadex.nvkc.objects;

import com.ixtadex.nvkc.services.KeyValueItem;

import java.util.ArrayList;

public class Contact {
    public String Id;
    public String CategorieId;
    public String Naam;
    public String Telefoon;
    public String Emailadres;
    public String Afbeelding;
    public ArrayList<KeyValueItem> Properties;

    public String toString() {
        return Id + ":" + Naam;
    }
}
