package com.md.words5;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Правила игры. После первого показа справка сама больше не открывается.
 */
public class ActivityHelp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Utils.savePreferenceBoolean(this, R.string.pref_key_first_run, false);
        setResult(RESULT_OK);
    }
}
