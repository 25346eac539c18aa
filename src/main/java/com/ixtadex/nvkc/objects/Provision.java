/*
 * Data holder for one lab test entry: parameter, material, conditions, factor, vial details and
 * LOINC code, plus lists of properties, volumes, reference values and attachments. Its only logic
 * turns the numeric ColorVial code into a fully opaque Android color int, and isValidVialColor
 * reports whether a code is present at all.
 */
package com.ixtadex.nvkc.objects;

import android.annotation.SuppressLint;
import android.graphics.Color;

import com.ixtadex.nvkc.services.KeyValueItem;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Provision {
    public static final int API_COLOR_TRANSPARENT = 99;
    public static final int API_COLOR_WHITE = 12;

    public String Id;
    public String Uid;
    public String CategorieId;
    public String Parameter;
    public String Material;
    public String Condities;
    public Double Factor;
    public String[] FactorLabel;
    public Double Verschil;
    public String VialId;
    public String VialType;
    public Integer ColorVial;
    public Integer KleurDop;
    public String Loinc;
    public ArrayList<KeyValueItem> Properties;
    public ArrayList<Volume> Volumes;
    public ArrayList<ReferentieWaarde> Waardes;
    public ArrayList<KeyValueItem> Bijlagen;


    public String toString() {
        return Parameter;
    }

    /**
     * Checks only for null; a non-null code with no case in getVialColor still yields null there.
     */
    public boolean isValidVialColor() {
        return (ColorVial != null);
    }
    @SuppressLint("ResourceType")
    public Integer getVialColor() {
        // Switching on the Integer unboxes it, so a null ColorVial throws NullPointerException;
        // call isValidVialColor first. Codes 0 to 13 map to colors with alpha 255; for example, 12
        // (API_COLOR_WHITE) gives argb(255, 255, 255, 255). Any other code returns null, including
        // API_COLOR_TRANSPARENT (99).
        switch (ColorVial) {
            case 0:
                return Color.argb(255, 173, 216, 230);
            case 1:
                return Color.argb(255, 255, 255, 0);
            case 2:
                return Color.argb(255, 255, 165, 0);
            case 3:
                return Color.argb(255, 255, 0, 0);
            case 4:
                return Color.argb(255, 0, 128, 0);
            case 5:
                return Color.argb(255, 128, 0, 128);
            case 6:
                return Color.argb(255, 128, 128, 128);
            case 7:
                return Color.argb(255, 255, 215, 0);
            case 8:
                return Color.argb(255, 144, 238, 144);
            case 9:
                return Color.argb(255, 65, 105, 255);
            case 10:
                return Color.argb(255, 210, 180, 140);
            case 11:
                return Color.argb(255, 230, 230, 250);
            case API_COLOR_WHITE:
                return Color.argb(255, 255, 255, 255);
            case 13:
                return Color.argb(255, 255, 192, 203);
            default:
                return null;
        }
    }
}
