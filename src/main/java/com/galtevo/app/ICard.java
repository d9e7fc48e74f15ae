/*
 * Shows the logged-in user's card. On create it binds a round photo view and four text views, then
 * setUser fills them from default SharedPreferences keys prefixed "ucm_". The photo is loaded with
 * Glide from the server's userimage folder, using the stored image name. Missing keys fall back to
 * empty text.
 */
package com.galtevo.app;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

public class ICard extends AppCompatActivity {

    private CircleImageView circleimageview;
    TextView Name,Sponsorid,Address,Mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icard);
        circleimageview = (CircleImageView) findViewById(R.id.user_profile_photo);
        Name=(TextView)findViewById(R.id.name);
        Sponsorid=(TextView)findViewById(R.id.spid);
        Address=(TextView)findViewById(R.id.address);
        Mobile = (TextView) findViewById(R.id.mobile);
        setUser();
    }

    // Fetch the user data from sharedpreferences
    private void setUser() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the file name is stored; the full URL is built below by appending it to the
        // userimage base path.
        String UpdatedProfileImage = preferences.getString("ucm_profileimage", "");
        String UpdatedAddress = preferences.getString("ucm_address", "");
        String UpdatedSponsorid = preferences.getString("ucm_sponsorid", "");
        String UpdatedName = preferences.getString("ucm_Name", "");
        String UpdatedMobile = preferences.getString("ucm_mobile", "");
        Name.setText(UpdatedName);
        Sponsorid.setText(UpdatedSponsorid);
        Address.setText(UpdatedAddress);
        Mobile.setText(UpdatedMobile);
        // Disk caching is off and the memory cache is skipped, so each open fetches the image
        // again instead of reusing a cached copy. thumbnail(0.5f) first shows a half-size version
        // while the full image loads.
        Glide.with(this)
                .load("https://app-host.example/userimage/"+UpdatedProfileImage)
                .crossFade()
                .thumbnail(0.5f)
                .bitmapTransform(new CircleTransform(this))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(circleimageview);

    }
    /**
     * True when any network whose type name is WIFI or MOBILE (case ignored) reports connected;
     * other types are ignored.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        for (NetworkInfo networkInfo : networkInfos) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (networkInfo.isConnected())
                    haveConnectedWifi = true;
            }

            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (networkInfo.isConnected())
                    haveConnectedMobile = true;
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }



}
