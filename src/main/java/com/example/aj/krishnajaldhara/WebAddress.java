package com.example.aj.krishnajaldhara;

/**
 * Where the app's server answers. It points at this machine, where the stand-in server of
 * stubs/ listens.
 */
public class WebAddress {
    public static final String WEBADDRESS = "http://localhost:8080/";
    /** The cash customers' photos, by the file name that the due list gives. */
    public static final String IMGPATH_CashCust = WEBADDRESS + "CashCustImage/";
}
