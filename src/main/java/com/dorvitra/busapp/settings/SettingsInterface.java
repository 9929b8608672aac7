package com.dorvitra.busapp.settings;

/**
 * Row actions called by SettingsAdapter when a settings row is tapped. toggleShowPastTrips serves
 * the REMOVE_OLD row.
 */
public interface SettingsInterface {
    void rateUs();
    void help();
    void purchasePremium();
    void toggleTimeFormat();
    void privacy();
    void toggleShowPastTrips();
}
