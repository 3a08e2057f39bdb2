package com.meldetor.commerce.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.meldetor.commerce.android.fragment.PaymentMethodFragment;

/**
 * Hosts the credit-card PaymentMethodFragment as the activity's whole content.
 */
public class PaymentInformationActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        // A restored activity gets the fragment back from the fragment manager.
        if (fragment == null) {
            fragment = PaymentMethodFragment.newInstance(PaymentMethodFragment.TYPE_CREDIT_CARD);
            fm.beginTransaction()
                .add(android.R.id.content, fragment)
                .commit();
        }
    }
}
