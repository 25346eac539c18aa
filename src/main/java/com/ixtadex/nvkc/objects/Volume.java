/*
 * Key-value text pair that also carries an integer Order field.
 */
package com.ixtadex.nvkc.objects;

public class Volume {
    public String Key;
    public String Value;
    public int Order;
}
