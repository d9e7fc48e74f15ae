/*
 * Keeps the logged-in member's session in a private preferences file and caches server data in the
 * app's default preferences. A lazily created singleton keeps a Context in a static field, and
 * every static fetch method reads that field, so getInstance must run before any of them.
 * userLogin, isLoggedIn, getUser and logout work on the private file. UserInfo posts the stored
 * access token and caches the member profile, including ucm_sponsorid. The other fetch methods
 * post that cached id as MemberId, so they send an empty string until a UserInfo reply has been
 * stored.
 */
package com.galtevo.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefManager {
    //the constants
    private static final String SHARED_PREF_NAME = "galtevo";
    /**
     * Preference keys for the five User fields written by userLogin and read by getUser; the
     * stored key strings must stay the same, or sessions saved earlier are no longer found.
     */
    private static final String KEY_UCMUSERNAME = "keyucmadpayusername";
    private static final String KEY_UCMID = "keyucmadpayid";
    private static final String KEY_UCMMOBILE = "keyucmadpaymobile";
    private static final String KEY_UCMACCESSTOKEN = "keyucmadpayaccesspass";
    private static final String KEY_UCMSPONSORID = "keyucmadpaygender";

    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static SharedPrefManager mInstance;
    /**
     * Static so the static fetch methods can reach it; only the constructor sets it, so it keeps
     * the Context from the first getInstance call and ignores the arguments of later calls.
     */
    private static Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two instances;
     * every later call returns the same object, still bound to the first Context.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance ==null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    /**
     * Writes the whole session in one edit. apply() updates memory at once and writes to disk in
     * the background, so an isLoggedIn call right after already sees the new username. A null
     * username removes that key, and isLoggedIn then reports false.
     */
    public void userLogin(User user) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_UCMID, user.getId());
        editor.putString(KEY_UCMUSERNAME, user.getUsername());
        editor.putString(KEY_UCMMOBILE, user.getMobile());
        editor.putString(KEY_UCMSPONSORID, user.getSponsorId());
        editor.putString(KEY_UCMACCESSTOKEN, user.getAccesstoken());
        editor.apply();
    }

    /**
     * A session counts as present exactly when a username string is stored; the other four fields
     * are not checked.
     */
    public boolean isLoggedIn() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_UCMUSERNAME, null) != null;
    }

    /**
     * Rebuilds a User from the stored values. When nothing is stored it returns an object with id
     * -1 and null strings, not null, so callers must check isLoggedIn or the fields themselves.
     */
    public User getUser() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return new User(
                sharedPreferences.getInt(KEY_UCMID, -1),
                sharedPreferences.getString(KEY_UCMUSERNAME, null),
                sharedPreferences.getString(KEY_UCMMOBILE, null),
                sharedPreferences.getString(KEY_UCMSPONSORID, null),
                sharedPreferences.getString(KEY_UCMACCESSTOKEN, null)
        );
    }

    /**
     * Ends the session by wiping both the private file and the whole default preferences, which
     * hold every ucm_ value cached by the fetch methods. It then opens HomepageActivity through
     * the stored Context.
     */
    public void logout() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
        // This also removes ucm_sponsorid, so any fetch method called after logout sends an empty
        // MemberId.
        PreferenceManager.getDefaultSharedPreferences(mCtx).edit().clear().apply();
        mCtx.startActivity(new Intent(mCtx, HomepageActivity.class));
    }

    private static final String userinfo_link = "https://members.example/userinfo.php";

    /**
     * Posts the stored access token as a JSON body and, when the reply arrives, copies each member
     * entry into the default preferences under ucm_ keys. The token comes from getUser, so it is
     * null when no session exists.
     */
    public static void UserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        // mCtx must already be set by an earlier getInstance call, because this static method has
        // no Context of its own.
        RequestQueue queue = VolleySingleton.getInstance(mCtx).getRequestQueue();
        params.put("AccessToken", SharedPrefManager.getInstance(mCtx).getUser().getAccesstoken());
        JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, userinfo_link, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The reply must contain a member array; without it getJSONArray
                            // throws JSONException, which is caught below, and nothing is stored.
                            JSONArray members = response.getJSONArray("member");
                            // Every entry writes the same keys, so with several entries the last
                            // one's values remain, and an empty array stores nothing.
                            for (int i = 0; i < members.length(); i++) {

                                // Each field must be present and be a JSON string. A missing key
                                // throws JSONException and ends the loop. A number or JSON null
                                // fails the cast with ClassCastException, which the catch below
                                // does not handle.
                                String username = (String) members.getJSONObject(i).get("username");
                                String fname = (String) members.getJSONObject(i).get("fname");
                                String profileimage = (String) members.getJSONObject(i).get("image");
                                String dob = (String) members.getJSONObject(i).get("dob");
                                String gender = (String) members.getJSONObject(i).get("gender");
                                String address = (String) members.getJSONObject(i).get("address");
                                String mobile = (String) members.getJSONObject(i).get("mobile");
                                String AuthPassword = (String) members.getJSONObject(i).get("AuthPass");
                                String PIN = (String) members.getJSONObject(i).get("pin");
                                String membershiptype = (String) members.getJSONObject(i).get("membershiptype");
                                // The reply's MemberId is cached as ucm_sponsorid, the value that
                                // every other fetch method and TeamFragment send as MemberId.
                                String sponsorid = (String) members.getJSONObject(i).get("MemberId");
                                String bankname = (String) members.getJSONObject(i).get("bankname");
                                String accountno = (String) members.getJSONObject(i).get("accountno");
                                String ifccode = (String) members.getJSONObject(i).get("ifccode");
                                String documentno = (String) members.getJSONObject(i).get("kycdocno");
                                String nomineename = (String) members.getJSONObject(i).get("nomineename");
                                String nomineedob = (String) members.getJSONObject(i).get("nomineedob");

                                // The editor is opened only after all fields have been read, so an
                                // entry with a bad field leaves the values cached earlier
                                // untouched.
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mCtx).edit();
                                editor.putString("ucm_Name", String.valueOf(username));
                                editor.putString("ucm_dob", String.valueOf(dob));
                                editor.putString("ucm_fname", String.valueOf(fname));
                                editor.putString("ucm_gender", String.valueOf(gender));
                                editor.putString("ucm_profileimage", String.valueOf(profileimage));
                                editor.putString("ucm_address", String.valueOf(address));
                                editor.putString("ucm_mobile", String.valueOf(mobile));
                                editor.putString("ucm_AuthPassword", String.valueOf(AuthPassword));
                                editor.putString("ucm_PIN", String.valueOf(PIN));
                                editor.putString("ucm_membershiptype", String.valueOf(membershiptype));
                                editor.putString("ucm_sponsorid", String.valueOf(sponsorid));
                                editor.putString("ucm_bankname", String.valueOf(bankname));
                                editor.putString("ucm_accountno", String.valueOf(accountno));
                                editor.putString("ucm_ifccode", String.valueOf(ifccode));
                                editor.putString("ucm_documentno", String.valueOf(documentno));
                                editor.putString("ucm_nomineename", String.valueOf(nomineename));
                                editor.putString("ucm_nomineedob", String.valueOf(nomineedob));
                                // apply() updates the in-memory values at once, so readers such as
                                // TeamFragment.setTeam see them as soon as this listener has run.
                                editor.apply();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        // Volley runs the request on its own threads and calls the listener later on the main
        // thread, so UserInfo returns before anything is cached.
        queue.add(jsonOblect);
    }

    private static final String Autolevel_link = "https://members.example/calculation/autolevelincome.php";

    /**
     * Posts the cached member id to the auto level endpoint; the reply is not read, so nothing is
     * cached.
     */
    public static void Autolevel() {
        Map<String, String> params = new HashMap<String, String>();
        RequestQueue queue = VolleySingleton.getInstance(mCtx).getRequestQueue();
        // Empty string when UserInfo has not yet stored ucm_sponsorid.
        params.put("MemberId", PreferenceManager.getDefaultSharedPreferences(mCtx).getString("ucm_sponsorid", ""));

        JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, Autolevel_link, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        queue.add(jsonOblect);
    }

    private static final String Total_link = "https://members.example/calculation/totalincome.php";

    /**
     * Same request pattern as Autolevel, sent to the total income endpoint; nothing from the reply
     * is stored.
     */
    public static void TotalIncome() {
        Map<String, String> params = new HashMap<String, String>();
        RequestQueue queue = VolleySingleton.getInstance(mCtx).getRequestQueue();
        params.put("MemberId", PreferenceManager.getDefaultSharedPreferences(mCtx).getString("ucm_sponsorid", ""));

        JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, Total_link, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        queue.add(jsonOblect);
    }

    private static final String wallet_link = "https://members.example/calculation/paywallet.php";

    /**
     * Posts the cached member id and caches the income figures from the reply's data array under
     * ucm_ keys, which other screens later read from the default preferences.
     */
    public static void WalletInfo() {
        Map<String, String> params = new HashMap<String, String>();
        RequestQueue queue = VolleySingleton.getInstance(mCtx).getRequestQueue();
        params.put("MemberId", PreferenceManager.getDefaultSharedPreferences(mCtx).getString("ucm_sponsorid", ""));

        JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, wallet_link, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray members = response.getJSONArray("data");
                            // As in UserInfo, the last entry's values win, an empty array writes
                            // nothing, and a missing field ends the loop through the JSONException
                            // catch.
                            for (int i = 0; i < members.length(); i++) {

                                String totalincome = (String) members.getJSONObject(i).get("totalincome");
                                String netincome = (String) members.getJSONObject(i).get("netincome");
                                String payoutincome = (String) members.getJSONObject(i).get("payoutincome");
                                String selfincome = (String) members.getJSONObject(i).get("selfincome");
                                String directincome = (String) members.getJSONObject(i).get("directsponsorincome");
                                String levelincome = (String) members.getJSONObject(i).get("levelincome");
                                String autolevelincome = (String) members.getJSONObject(i).get("autolevelincome");
                                String directbonus = (String) members.getJSONObject(i).get("directbonus");
                                String netdirectbonus = (String) members.getJSONObject(i).get("netdirectbonus");


                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mCtx).edit();
                                editor.putString("ucm_totalincome", String.valueOf(totalincome));
                                editor.putString("ucm_netincome", String.valueOf(netincome));
                                editor.putString("ucm_payoutincome", String.valueOf(payoutincome));
                                editor.putString("ucm_selfincome", String.valueOf(selfincome));
                                editor.putString("ucm_directincome", String.valueOf(directincome));
                                editor.putString("ucm_levelincome", String.valueOf(levelincome));
                                editor.putString("ucm_autolevelincome", String.valueOf(autolevelincome));
                                editor.putString("ucm_directbonus", String.valueOf(directbonus));
                                editor.putString("ucm_netdirectbonus", String.valueOf(netdirectbonus));
                                editor.apply();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        queue.add(jsonOblect);
    }


    private static final String team_link = "https://members.example/calculation/teaminfo.php";

    /**
     * Posts the cached member id and caches the team counts from the reply's team array.
     * TeamFragment calls this and then reads the same ucm_ keys.
     */
    public static void TeamInfo() {
        Map<String, String> params = new HashMap<String, String>();
        RequestQueue queue = VolleySingleton.getInstance(mCtx).getRequestQueue();
        params.put("MemberId", PreferenceManager.getDefaultSharedPreferences(mCtx).getString("ucm_sponsorid", ""));

        JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, team_link, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray members = response.getJSONArray("team");
                            for (int i = 0; i < members.length(); i++) {

                                String downline = (String) members.getJSONObject(i).get("downline");
                                String direct = (String) members.getJSONObject(i).get("direct");
                                String level1 = (String) members.getJSONObject(i).get("level1");
                                String level2 = (String) members.getJSONObject(i).get("level2");
                                String level3 = (String) members.getJSONObject(i).get("level3");
                                String level4 = (String) members.getJSONObject(i).get("level4");
                                String level5 = (String) members.getJSONObject(i).get("level5");
                                String autolevel = (String) members.getJSONObject(i).get("autolevel");


                                // These keys must match the ones TeamFragment.setTeam reads;
                                // renaming one side alone leaves that count blank on screen.
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mCtx).edit();
                                editor.putString("ucm_downline", String.valueOf(downline));
                                editor.putString("ucm_direct", String.valueOf(direct));
                                editor.putString("ucm_level1", String.valueOf(level1));
                                editor.putString("ucm_level2", String.valueOf(level2));
                                editor.putString("ucm_level3", String.valueOf(level3));
                                editor.putString("ucm_level4", String.valueOf(level4));
                                editor.putString("ucm_level5", String.valueOf(level5));
                                editor.putString("ucm_autolevel", String.valueOf(autolevel));
                                editor.apply();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        queue.add(jsonOblect);
    }

    private static final String selfad_link = "https://members.example/calculation/selfad.php";

    /**
     * Posts the cached member id to the self ad endpoint without reading the reply.
     */
    public static void SelfAd() {
        Map<String, String> params = new HashMap<String, String>();
        RequestQueue queue = VolleySingleton.getInstance(mCtx).getRequestQueue();
        params.put("MemberId", PreferenceManager.getDefaultSharedPreferences(mCtx).getString("ucm_sponsorid", ""));

        JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, selfad_link, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        queue.add(jsonOblect);
    }

    private static final String downline_link = "https://members.example/calculation/downline.php";

    /**
     * Posts the cached member id to the downline endpoint without reading the reply.
     */
    public static void Downline() {
        Map<String, String> params = new HashMap<String, String>();
        RequestQueue queue = VolleySingleton.getInstance(mCtx).getRequestQueue();
        params.put("MemberId", PreferenceManager.getDefaultSharedPreferences(mCtx).getString("ucm_sponsorid", ""));

        JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, downline_link, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        queue.add(jsonOblect);
    }

    private static final String level_link = "https://members.example/calculation/levelincome.php";

    /**
     * Posts the cached member id to the level income endpoint without reading the reply.
     */
    public static void Level() {
        Map<String, String> params = new HashMap<String, String>();
        RequestQueue queue = VolleySingleton.getInstance(mCtx).getRequestQueue();
        params.put("MemberId", PreferenceManager.getDefaultSharedPreferences(mCtx).getString("ucm_sponsorid", ""));

        JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, level_link, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        queue.add(jsonOblect);
    }
}
