/*
 * Holds public constant key names, an image upload endpoint and the request code 100.
 */
package com.galtevo.app;

public class Utils {
    public static final String image = "image";
    public static final String AccessToken = "AccessToken";
    public static final String imageName = "name";
    public static final String urlUpload = "https://members.example/image.php";
    public static final int REQCODE = 100;
}
