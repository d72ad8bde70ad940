/*
 * Shows the activity_test_new_ui layout and adds no behaviour of its own.
 */
package com.CL.campussecurity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TestNewUI extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_new_ui);
    }
}
