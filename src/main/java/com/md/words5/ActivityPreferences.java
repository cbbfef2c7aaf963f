package com.md.words5;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Настройки хранятся в SharedPreferences по умолчанию, их читает Utils.
 */
public class ActivityPreferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        setResult(RESULT_OK);
    }
}
