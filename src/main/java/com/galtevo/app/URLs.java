package com.galtevo.app;

public class URLs {
    private static final String ROOT_URL = "http://members.example/Api.php?apicall=";

    public static final String URL_REGISTER = ROOT_URL+"signup";
    public static final String URL_LOGIN = ROOT_URL+"login";
    public static final String URL_CONNECT = "http://members.example/connect.php";
    public static final String URL_REGISTER_STEPTWO = "http://members.example/registersteptwo.php";
    public static final String URL_UPD_PERSONAL = "http://members.example/upd_personal.php";
    public static final String URL_UPD_MOBILE = "http://members.example/upd_mobile.php";
    public static final String URL_UPD_LOGIN = "http://members.example/upd_login.php";
    public static final String URL_KYCINSERT = "http://members.example/kycinsert.php";
    public static final String URL_TASK = "http://members.example/calculation/taskcomplete.php";
}
