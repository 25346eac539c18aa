/*
 * User record whose Active method is true only when the account is activated and not disabled.
 */
package com.ixtadex.nvkc.objects;

public class Gebruiker {
    public String Id;
    public String Email;
    public boolean Disabled;
    public boolean Activated;

    public boolean Active(){
        return Activated && !Disabled;
    }

    public String toString() {
        return Id + ":" + Email;
    }
}
