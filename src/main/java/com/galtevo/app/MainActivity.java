/*
 * Hosts the team fragment and routes the options menu. ID card and KYC open their own screens, and
 * Logout clears the session through SharedPrefManager and closes this screen.
 */
package com.galtevo.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The member's home: the team screen, with the ID card, KYC and Logout in the options menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The fragment is added only on first creation; after a rotation the fragment manager
        // restores the existing one, and replacing it again would rebuild it needlessly.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new TeamFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.icard:
                startActivity(new Intent(this, ICard.class));
                return true;
            case R.id.kyc:
                startActivity(new Intent(this, Kyc.class));
                return true;
            case R.id.logout:
                SharedPrefManager.getInstance(this).logout();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
