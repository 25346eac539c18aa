/*
 * Plain mutable holder for one string Key paired with one string Value; both start null.
 */
package com.ixtadex.nvkc.services;

public class KeyValueItem {
    public String Key;
    public String Value;
}
