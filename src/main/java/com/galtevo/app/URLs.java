/*
 * Holds the server endpoints as constants. Signup and login share one API root and differ only in
 * the apicall value appended to it; each of the other endpoints is a full address of its own.
 */
package com.galtevo.app;

public class URLs {
    /**
     * Ends with apicall= so that appending an action name forms a complete request address.
     */
    private static final String ROOT_URL = "https://members.example/Api.php?apicall=";

    public static final String URL_REGISTER = ROOT_URL+"signup";
    public static final String URL_LOGIN = ROOT_URL+"login";
    public static final String URL_CONNECT = "https://members.example/connect.php";
    public static final String URL_REGISTER_STEPTWO = "https://members.example/registersteptwo.php";
    public static final String URL_UPD_PERSONAL = "https://members.example/upd_personal.php";
    public static final String URL_UPD_MOBILE = "https://members.example/upd_mobile.php";
    public static final String URL_UPD_LOGIN = "https://members.example/upd_login.php";
    public static final String URL_KYCINSERT = "https://members.example/kycinsert.php";
    public static final String URL_TASK = "https://members.example/calculation/taskcomplete.php";
}
