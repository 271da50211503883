/*
 * Holds process-wide settings as public static fields. DataAccessLayer copies LoginServiceUrl into
 * its own constant when that class loads.
 */
package com.valnoria.adinhirdavat.helper;

public class GlobalSettings {

    public static String LoginServiceUrl = "https://b2b.firm.example/MobileWebService.asmx";
    public static String B2bAddress = "https://b2b.firm.example/slogin.aspx?Session=";

    public static String Session;
    public static String FirmName = "fcs";

    public static int DatabaseUpgradeVersion = 1;

}
