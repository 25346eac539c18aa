/*
 * Reference value with a remark; toString shows only the value.
 */
package com.ixtadex.nvkc.objects;

public class ReferentieWaarde {
    public String Waarde;
    public String Opmerking;

    public String toString(){
        return Waarde;
    }
}
