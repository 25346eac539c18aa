/*
 * Plain data holder for a group, shown by its Name through toString.
 */
package com.ixtadex.nvkc.objects;

public class Group {
    public String Id;
    public String Name;

    public String toString() {
        return Name;
    }
}
