/*
 * Logs a member in. The button handler checks both fields locally, then posts them to the login
 * URL through the shared Volley queue. The two static listener factories turn the server's reply
 * into a stored session, a profile refresh and a jump to the main screen, or into a toast. The
 * register screen reuses them, so both screens share one reply format.
 */
package com.galtevo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in with username and password. On success the member is stored as logged in, the profile
 * cache is refreshed and the main screen opens.
 */
public class LoginActivity extends AppCompatActivity {

    EditText editTextUsername, editTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editTextUsername = (EditText) findViewById(R.id.editTextUsername);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);

        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userLogin();
            }
        });
    }

    private void userLogin() {
        final String username = editTextUsername.getText().toString();
        final String password = editTextPassword.getText().toString();

        // An empty field stops here with an inline error and focus, so no request is sent;
        // username is checked first, so when both are empty only it is flagged.
        if (TextUtils.isEmpty(username)) {
            editTextUsername.setError("Please enter your username");
            editTextUsername.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            editTextPassword.setError("Please enter your password");
            editTextPassword.requestFocus();
            return;
        }

        // Volley sends the map from getParams as the form-encoded POST body; the fields are
        // captured as finals so the anonymous subclass can still read them when that happens.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_LOGIN,
                onUserAnswer(this), onError(this)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * The server's answer to a login or a signup: its user is logged in, or its message is shown.
     */
    static Response.Listener<String> onUserAnswer(final Activity activity) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // A reply whose "error" is false must carry a "user" object with all five
                    // keys; a missing key or malformed text throws JSONException, which is only
                    // logged, so the screen stays as it was with no message.
                    if (!obj.getBoolean("error")) {
                        JSONObject userJson = obj.getJSONObject("user");
                        User user = new User(
                                userJson.getInt("id"),
                                userJson.getString("username"),
                                userJson.getString("mobile"),
                                userJson.getString("sponsorid"),
                                userJson.getString("accesstoken"));
                        // The session is stored before the profile refresh is asked for and before
                        // MainActivity starts; finishing the calling activity removes it from the
                        // back stack, so Back does not lead to the filled form.
                        SharedPrefManager.getInstance(activity).userLogin(user);
                        //filling the profile cache
                        SharedPrefManager.UserInfo();
                        activity.startActivity(new Intent(activity, MainActivity.class));
                        activity.finish();
                    } else {
                        Toast.makeText(activity.getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Network and HTTP failures show Volley's error message as a toast, and the form stays open
     * for another try.
     */
    static Response.ErrorListener onError(final Activity activity) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }
}
