/*
 * Landing screen for users who are not logged in. On create it asks SharedPrefManager whether a
 * user is logged in, and if so opens MainActivity and finishes. Otherwise the login and register
 * buttons open their own activities. Six panels each open WebViewActivity with a "pagename" extra
 * naming a PHP page, but only when haveNetworkConnection finds a connected Wi-Fi or mobile
 * network; when it does not, showMessage shows a custom toast.
 */
package com.galtevo.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class HomepageActivity extends AppCompatActivity {

    Button buttonLogin;
    Button buttonRegister;
    /**
     * Panels that each open one server page; all are bound and given listeners in onCreate.
     */
    LinearLayout aboutus,website,directors,company,plan,contact;
    TabLayout.Tab watchad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);

        //if the user is already logged in we will directly start the main activity
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            // finish() only marks the activity to close, so onCreate keeps going and the views
            // below are still looked up and wired.
            finish();
        }


        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomepageActivity.this,LoginActivity.class));
            }
        });

        findViewById(R.id.buttonRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomepageActivity.this,RegisterActivity.class));
            }
        });


        aboutus=(LinearLayout) findViewById(R.id.aboutus);
        aboutus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Connectivity is checked on each tap rather than once at start, so the answer
                // reflects the network at the moment of the click.
                if(haveNetworkConnection())
                {
                    Intent i = new Intent(HomepageActivity.this, WebViewActivity.class);
                    // The extra passes the page name to WebViewActivity; the other five panel
                    // handlers repeat this one with only this value changed.
                    i.putExtra("pagename","aboutus.php");
                    startActivity(i);}
                else
                {
                    showMessage();
                }
            }

        });



        company=(LinearLayout) findViewById(R.id.company);
        company.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(haveNetworkConnection())
                {
                    Intent i = new Intent(HomepageActivity.this, WebViewActivity.class);
                    i.putExtra("pagename","company.php");
                    startActivity(i);}
                else
                {
                    showMessage();
                }
            }

        });

        directors=(LinearLayout) findViewById(R.id.directors);
        directors.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(haveNetworkConnection())
                {
                    Intent i = new Intent(HomepageActivity.this, WebViewActivity.class);
                    i.putExtra("pagename","directors.php");
                    startActivity(i);}
                else
                {
                    showMessage();
                }
            }

        });



        plan=(LinearLayout) findViewById(R.id.plan);
        plan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(haveNetworkConnection())
                {
                    Intent i = new Intent(HomepageActivity.this, WebViewActivity.class);
                    i.putExtra("pagename","plan.php");
                    startActivity(i);}
                else
                {
                    showMessage();
                }
            }

        });

        website=(LinearLayout) findViewById(R.id.website);
        website.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(haveNetworkConnection())
                {
                    Intent i = new Intent(HomepageActivity.this, WebViewActivity.class);
                    // The website panel maps to index.php, not to a page named after the panel.
                    i.putExtra("pagename","index.php");
                    startActivity(i);}
                else
                {
                    showMessage();
                }
            }

        });

        contact=(LinearLayout) findViewById(R.id.contact);
        contact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(haveNetworkConnection())
                {
                    Intent i = new Intent(HomepageActivity.this, WebViewActivity.class);
                    i.putExtra("pagename","contact.php");
                    startActivity(i);}
                else
                {
                    showMessage();
                }
            }

        });



    }

    /**
     * Scans every network the ConnectivityManager reports and returns true if any one whose type
     * name is WIFI or MOBILE (case ignored) is connected. For example, Wi-Fi disconnected plus
     * mobile connected gives true. Other types such as Ethernet never count, and an empty array
     * gives false.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        // Both flags are only ever set to true, so the order of the entries does not matter.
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


    /**
     * Builds a long, full-width toast at the bottom of the screen from the custom toast layout,
     * with fixed no-network text.
     */
    private void showMessage() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toastMessage);
        text.setText("Failed ! No internet network");

        Toast toast = new Toast(getApplicationContext());
        // FILL_HORIZONTAL stretches the toast across the screen width; the zero offsets keep it
        // flush with the bottom.
        toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


}
