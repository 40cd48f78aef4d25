/*
 * Shows the registration-complete screen; its continue handler opens FNTabActivity and finishes
 * this one, so Back does not return here.
 */
package com.CyviTor.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.CyviTor.main.Const;
import com.CyviTor.main.R;
import com.CyviTor.main.utils.FNskin;

public class FNRegistred extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registred);
        FNskin.actionBar(this);
        // Makes this activity the shared Const.ctx, replacing whatever activity set it before.
        Const.ctx = this;
    }

    public void onContinue(View view)
    {
        startActivity(new Intent(this, FNTabActivity.class));
        finish();
    }
}
