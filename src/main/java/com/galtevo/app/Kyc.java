/*
 * Form for the user's KYC and bank details. onCreate fills the fields from default
 * SharedPreferences keys and builds a document-type spinner whose first entry is a disabled hint.
 * It also routes taps on the nominee date field to this class's onClick, which opens a date
 * picker. The submit button checks connectivity, then KycInsert validates the fields in order,
 * stops at the first problem, and posts the values with the access token through VolleySingleton's
 * queue. A reply whose "error" flag is false refreshes the user info and opens MainActivity; other
 * replies, unparsable replies and network errors are shown as toasts.
 */
package com.galtevo.app;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, but only the nominee date field is registered with it.
 */
public class Kyc extends AppCompatActivity  implements View.OnClickListener {

    EditText BankName,AccountNo,IFCCode,KYCDocNo,Nomineename,Nomineedob,selectDate;
    Spinner mySpin;
    Button ButtonKYC;
    TextView KYCdetails,spinnererror;
    JsonObjectRequest request;
    RequestQueue queue;

    Map<String,String> map = new HashMap<>();
    /**
     * Date the picker opens on; reset to today on every tap of the nominee field.
     */
    private int mYear,mMonth,mDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc);

        BankName=(EditText)findViewById(R.id.BankName);
        AccountNo=(EditText)findViewById(R.id.AccountNo);
        IFCCode=(EditText)findViewById(R.id.IFCCode);
        KYCDocNo=(EditText)findViewById(R.id.KYCDocNo);
        Nomineename=(EditText)findViewById(R.id.nomineename);

        Nomineedob=(EditText)findViewById(R.id.nomineedob);
        // Taps go to this class's onClick, so the date is set only through the picker.
        Nomineedob.setOnClickListener(this);

        //Fetching data from SharedPreference
        SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(this);
        String bankname = preferences1.getString("ucm_bankname", "");
        String ifccode = preferences1.getString("ucm_ifccode", "");
        String accountno = preferences1.getString("ucm_accountno", "");
        String kycdocno = preferences1.getString("ucm_documentno", "");
        String nomineename = preferences1.getString("ucm_nomineename", "");
        String nomineedob = preferences1.getString("ucm_nomineedob", "");
        BankName.setText(bankname);
        AccountNo.setText(accountno);
        IFCCode.setText(ifccode);
        KYCDocNo.setText(kycdocno);
        Nomineename.setText(nomineename);
        Nomineedob.setText(nomineedob);

        //KYC document type spinner

        Spinner spinner = (Spinner) findViewById(R.id.spinner);

        // Spinner Drop down elements
        List<String> Document = new ArrayList<String>(Arrays.asList(
                "Select KYC document...",
                "Aadhar card",
                "VoterId card",
                "Driving card",
                "Rashan card",
                "Telephone/Electricity /Water bill",
                "Passport"));


        // Initializing an ArrayAdapter
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, R.layout.spinner_kyc, Document) {
            // Returning false for position 0 stops the hint from being picked from the drop-down.
            // It can still be the initial selection, which KycInsert checks for.
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                // The cast relies on the root of the spinner_kyc layout being a TextView.
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        // The same layout serves both the closed spinner and its drop-down rows.
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_kyc);
        spinner.setAdapter(spinnerArrayAdapter);

        //select item on spinner
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The spinner also reports its initial selection, so the position check below
                // keeps a toast from appearing as soon as the form opens.
                String selectedItemText = (String) parent.getItemAtPosition(position);
                // If user change the default selection
                // First item is disable and it is used for hint
                if (position > 0) {
                    // Notify the selected item text
                    Toast.makeText
                            (getApplicationContext(), "Selected : " + selectedItemText, Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        findViewById(R.id.ButtonKYC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before any validation, so with no network the user sees
                // only the toast, even if fields are empty.
                if(haveNetworkConnection())
                {
                    KycInsert();
                }
                else
                {
                    showMessage();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Comparing by reference is enough here, since this listener is attached only to
        // Nomineedob.
        if (v == Nomineedob) {

            // Get Current Date
            final Calendar c = Calendar.getInstance();
            // Months from Calendar are zero-based, which matches what DatePickerDialog expects.
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // Stored unpadded as day-month-year with the month shifted to
                            // one-based; for example, 5 March 2001 arrives as monthOfYear 2 and
                            // becomes "5-3-2001".
                            Nomineedob.setText(dayOfMonth + "-"
                                    + (monthOfYear + 1) + "-" + year);

                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
    }

    /**
     * Reads all fields, validates them, then queues a form-encoded POST. Each value is copied into
     * a final local now, so later edits to the form do not change what gets sent.
     */
    private void KycInsert() {
        final String bankname = BankName.getText().toString();
        final String accountno = AccountNo.getText().toString();
        final String ifccode = IFCCode.getText().toString();
        final String kycdocno = KYCDocNo.getText().toString();
        final String nomineedob = Nomineedob.getText().toString();
        final String nomineename =Nomineename.getText().toString();
        // The spinner was only a local in onCreate, so it is looked up again here.
        mySpin = (Spinner) findViewById(R.id.spinner);
        // While the hint is still selected, this returns the hint text itself.
        final String kycdoctype = mySpin.getSelectedItem().toString();
        final String AccessTokenValue=SharedPrefManager.getInstance(this).getUser().getAccesstoken();

        // This test matches the hint by its exact text, so it must stay identical to the first
        // entry of the spinner's list.
        if (kycdoctype.equals("Select KYC document...")) {
            spinnererror = (TextView) findViewById(R.id.spinnererror);
            spinnererror.setText("Select document type");
            return;
        }
        // Checks run top to bottom and each returns on failure, so only the first empty field gets
        // an error and focus. TextUtils.isEmpty catches only zero length, so a field holding just
        // spaces passes.
        if (TextUtils.isEmpty(bankname)) {
            BankName.setError("Enter bank name");
            BankName.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(accountno)) {
            AccountNo.setError("Enter account no");
            AccountNo.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(ifccode)) {
            IFCCode.setError("Enter ifc code");
            IFCCode.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(kycdocno)) {
            KYCDocNo.setError("Enter document no.");
            KYCDocNo.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(nomineename)) {
            Nomineename.setError("Enter nominee name.");
            Nomineename.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(nomineedob)) {
            Nomineedob.setError("Enter date");
            Nomineedob.requestFocus();
            return;
        }

        //Creating a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-host.example/kycinsert.php",
                new Response.Listener<String>() {
                    // Expects a JSON object with a boolean "error" and a string "message"; for
                    // example, {"error":false,"message":"..."} takes the success path.
                    @Override
                    public void onResponse(String response) {
                        try {
                            //converting response to json object
                            JSONObject obj = new JSONObject(response);
                            //if no error in response
                            if (!obj.getBoolean("error")) {
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();

                                //refreshing the user info in sharedpreference
                                SharedPrefManager.UserInfo();
                                //starting the main activity
                                startActivity(new Intent(Kyc.this, MainActivity.class));
                                // Finishing removes the form from the back stack, so Back from
                                // MainActivity does not return here.
                                finish();

                            } else {
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Also reached when the body is not JSON or lacks the "error" or
                            // "message" key; the exception text is shown to the user.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers transport failures and HTTP error statuses; the form stays open
                        // so the user can retry.
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            // Volley calls this when it builds the POST body and sends each pair as a form field.
            // The values are the finals captured at submit time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("AccessToken",AccessTokenValue );
                params.put("accountno",accountno);
                params.put("bankname", bankname);
                params.put("kycdocno", kycdocno);
                params.put("ifccode", ifccode);
                params.put("kycdoctype",kycdoctype);
                params.put("nomineename",nomineename);
                params.put("nomineedob", nomineedob);
                return params;
            }
        };

        //Adding request to the queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    /**
     * True when any network whose type name is WIFI or MOBILE (case ignored) reports connected;
     * other network types and an empty list give false.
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

    /**
     * Shows the no-network message in the custom toast layout, stretched across the bottom of the
     * screen for the long duration.
     */
    private void showMessage() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toastMessage);
        text.setText("Failed ! No internet network");

        Toast toast = new Toast(getApplicationContext());
        // FILL_HORIZONTAL with BOTTOM makes the toast full width at the screen's bottom edge.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
