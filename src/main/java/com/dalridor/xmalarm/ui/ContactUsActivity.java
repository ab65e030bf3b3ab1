/*
 * Inflates the contact-us layout and puts the contact-us string into the titleView inherited from
 * BaseActivity; nothing else happens here.
 */
package com.dalridor.xmalarm.ui;

import android.os.Bundle;

import com.dalridor.xmalarm.R;

/**
 * 联系我们
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        titleView.setTitle(getString(R.string.contact_us));
    }
}
