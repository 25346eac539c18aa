/*
 * Groups resets of stored preferences: logging off, dropping the chosen location, and clearing the
 * dataset version markers. Storing null removes each key, so afterwards isLoggedin and hasLocatie
 * return false.
 */
package com.ixtadex.nvkc.controllers;

public class UserController {

    public static void Logoff() {
        SharedPreferencesController.setLoggedin(null);
        SharedPreferencesController.setLocatie(null);
    }

    public static void ChangeLocation() {
        // Login stays set; only the location is removed.
        SharedPreferencesController.setLocatie(null);
    }

    /**
     * Clearing these version keys leaves them unset; the phone version is not cleared here.
     */
    public static void ResetDb() {
        SharedPreferencesController.setReferentiesVersie(null);
        SharedPreferencesController.setVialsVersie(null);
        SharedPreferencesController.setContactenVersie(null);
        SharedPreferencesController.setInformatieVersie(null);
        SharedPreferencesController.setMeldingenVersie(null);
        SharedPreferencesController.setStoringenVersie(null);
    }
}
