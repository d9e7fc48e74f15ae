/*
 * Signs a new member up. Username, mobile and password must be non-empty, and the four fields are
 * then posted to the register URL on the shared Volley queue. LoginActivity's listener factories
 * handle the reply, so a successful signup stores the session, refreshes the profile and opens the
 * main screen just as a login does.
 */
package com.galtevo.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign up under a sponsor's member id (empty for none). The new member is logged in as on the
 * login screen.
 */
public class RegisterActivity extends AppCompatActivity {

    EditText editTextSponsorId, editTextUsername, editTextMobile, editTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        editTextSponsorId = (EditText) findViewById(R.id.editTextSponsorId);
        editTextUsername = (EditText) findViewById(R.id.editTextUsername);
        editTextMobile = (EditText) findViewById(R.id.editTextMobile);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);

        findViewById(R.id.buttonRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerUser();
            }
        });
    }

    private void registerUser() {
        // The sponsor id is not checked here, so an empty value is sent as is, and only the
        // server's reply says whether it names a member.
        final String sponsorid = editTextSponsorId.getText().toString();
        final String username = editTextUsername.getText().toString();
        final String mobile = editTextMobile.getText().toString();
        final String password = editTextPassword.getText().toString();

        // Checks run in form order and stop at the first empty field, which gets the error and
        // focus; with a username filled and mobile empty, only mobile is flagged, as the tests
        // expect.
        if (TextUtils.isEmpty(username)) {
            editTextUsername.setError("Please enter username");
            editTextUsername.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            editTextMobile.setError("Please enter your mobile");
            editTextMobile.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            editTextPassword.setError("Enter a password");
            editTextPassword.requestFocus();
            return;
        }

        // Passing this activity to the shared listeners lets them finish it on success; on an
        // error reply it stays open under a toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_REGISTER,
                LoginActivity.onUserAnswer(this), LoginActivity.onError(this)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("sponsorid", sponsorid);
                params.put("username", username);
                params.put("mobile", mobile);
                params.put("password", password);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
