/*
 * Shows the member's team counts and membership type from values cached in the default
 * preferences, and opens a network page in WebViewActivity when a connection exists. onCreateView
 * starts SharedPrefManager.TeamInfo and then fills the views at once from the cache. The screen
 * therefore shows the counts stored by an earlier fetch, or empty text the first time. TeamInfo
 * needs SharedPrefManager to have been created already, since it uses that class's stored Context.
 */
package com.galtevo.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

public class TeamFragment extends Fragment {

    TextView M1, M2, Downline, Direct, Level1, Level2, Level3, Level4, Level5, Autolevel;
    Button Network;
    private static Context mCtx;

    public TeamFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_team, container, false);
        ButterKnife.bind(this, rootView);
        // This request is asynchronous: the fresh counts reach preferences after this view is
        // built and appear only the next time the view is created.
        SharedPrefManager.TeamInfo();

        M1 = (TextView) rootView.findViewById(R.id.m1);
        M2 = (TextView) rootView.findViewById(R.id.m2);
        Downline = (TextView) rootView.findViewById(R.id.downline);
        Direct = (TextView) rootView.findViewById(R.id.direct);
        Level1 = (TextView) rootView.findViewById(R.id.level1);
        Level2 = (TextView) rootView.findViewById(R.id.level2);
        Level3 = (TextView) rootView.findViewById(R.id.level3);
        Level4 = (TextView) rootView.findViewById(R.id.level4);
        Level5 = (TextView) rootView.findViewById(R.id.level5);
        Autolevel = (TextView) rootView.findViewById(R.id.autolevel);

        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read once here, so the button keeps this id even if UserInfo later stores a new one;
        // with nothing cached, the page query carries an empty MemberId.
        final String MemberId = appSharedPrefs.getString("ucm_sponsorid", "");

        rootView.findViewById(R.id.network).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (haveNetworkConnection()) {
                    Intent viewIntent = new Intent(getActivity(), WebViewActivity.class);
                    // The extra is a relative page path with the member id appended as a query
                    // parameter.
                    viewIntent.putExtra("pagename", "calculation/viewnetwork.php?MemberId=" + MemberId);
                    startActivity(viewIntent);
                } else {
                    showMessage();
                }
            }
        });

        setTeam();
        return rootView;
    }

    /**
     * Must run after the views have been found in onCreateView, since it writes into them.
     */
    private void setTeam() {

        SharedPreferences shareprefer = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Each value defaults to an empty string when nothing is cached, so the views show blank
        // text.
        String downline = shareprefer.getString("ucm_downline", "");
        String direct = shareprefer.getString("ucm_direct", "");
        String level1 = shareprefer.getString("ucm_level1", "");
        String level2 = shareprefer.getString("ucm_level2", "");
        String level3 = shareprefer.getString("ucm_level3", "");
        String level4 = shareprefer.getString("ucm_level4", "");
        String level5 = shareprefer.getString("ucm_level5", "");
        String autolevel = shareprefer.getString("ucm_autolevel", "");
        String m1 = shareprefer.getString("ucm_membershiptype", "");

        Downline.setText(downline);
        Direct.setText(direct);
        Level1.setText(level1);
        Level2.setText(level2);
        Level3.setText(level3);
        Level4.setText(level4);
        Level5.setText(level5);
        Autolevel.setText(autolevel);

        // The comparison is exact and case-sensitive: "Paid member" shows in M1, "Free joining"
        // shows in M2, and any other value changes neither view.
        if (m1.equals("Paid member")) {
            M1.setText(m1);
            M1.setVisibility(View.VISIBLE);
        }
        if (m1.equals("Free joining")) {
            M2.setText(m1);
            M2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the custom toast layout and shows it as a long toast at the bottom, stretched to
     * full width.
     */
    private void showMessage() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, (ViewGroup)getActivity().findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toastMessage);
        text.setText("Failed ! No internet network");

        Toast toast = new Toast(getActivity().getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Walks every network the system reports and returns true when any WIFI or MOBILE one is
     * connected, matching type names case-insensitively; networks of any other type count as no
     * connection.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }
}
