package com.meldetor.commerce.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.meldetor.commerce.android.R;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.Switch;

/**
 * Use this activity to browse and edit Checkout settings (password, express checkout).
 */
public class CheckoutSettingsActivity extends BaseFragmentActivity {

    /** _TAG for logging. */
    private static final String _TAG = CheckoutSettingsActivity.class.getSimpleName();

    /** Tag for finding alert fragment. */
    private static final String TAG_ALERT_FRAGMENT = "alert fragment";

    /** Preference key for the require password setting. */
    private static final String PREF_REQUIRE_PASSWORD = "is_require_password";

    /** Default value for switch settings. */
    private static final boolean DEFAULT_SWITCH_CHOICE = false;

    /** Preference key for the Express Checkout setting. */
    private static final String PREF_EXPRESS_CHECKOUT = "is_express_checkout";

    /** Preference key for the selected payment method. */
    private static final String PREF_PAYMENT_METHOD = "express_payment_method";

    /** Preference key for the selected shipping address. */
    private static final String PREF_SHIPPING_ADDRESS = "express_shipping_address";

    /** Default value for spinner selections. */
    private static final int DEFAULT_SPINNER_CHOICE = 0;

    /** Store the app-wide SharedPreferences for Zumba.*/
    private SharedPreferences mZumbaPrefs;

    /** The require password switch button. */
    private Switch switchRequirePassword;

    /** The Express Checkout switch button. */
    private Switch switchExpressCheckout;

    /** Container for payment spinner. */
    private View wrapperPayment;

    /** Container for shipping spinner. */
    private View wrapperShipping;

    /** Spinner for the payment method.*/
    private Spinner mSpinnerPayment;

    /** Spinner for the shipping address.*/
    private Spinner mSpinnerShipping;

    /**
     * Restores saved switch and spinner states, then wires listeners that save each change at
     * once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		
        // Be sure to call the super class.
		super.onCreate(savedInstanceState);
		
		// Set ActionBar title
		setActionBarTitle(R.string.checkout_settings_actionbar_title);
		
        // Set the content with the layout file.
		setContentView(R.layout.activity_checkout_settings);

        // Validate the network state when an activity is started.
        isNetworkConnectedOrConnecting();

        // Use Android's preferences as a quick and easy way to persist user settings.
        mZumbaPrefs = getSharedPreferences("com.meldetor.commerce.android", Context.MODE_PRIVATE);

        // Ready the view elements.
        switchRequirePassword = (Switch) findViewById(R.id.switch_require_password);
        // All these views must exist in activity_checkout_settings, or the calls below fail with a
        // null view.
        switchExpressCheckout = (Switch) findViewById(R.id.switch_express_checkout);
        wrapperPayment = findViewById(R.id.wrapper_payment);
        wrapperShipping = findViewById(R.id.wrapper_shipping);
        mSpinnerPayment = (Spinner) findViewById(R.id.spinner_payment);
        mSpinnerShipping = (Spinner) findViewById(R.id.spinner_shipping);

        // Display the current state of the setting.
        switchRequirePassword.setChecked(mZumbaPrefs.getBoolean(PREF_REQUIRE_PASSWORD, DEFAULT_SWITCH_CHOICE));
        // The listener is attached after setChecked. This keeps the restored state from firing the
        // toast and re-saving the same value.
        switchRequirePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggledSwitchRequirePassword(buttonView, isChecked);
            }
        });

        // The same ordering as the password switch applies here: restore first, then listen.
        switchExpressCheckout.setChecked(mZumbaPrefs.getBoolean(PREF_EXPRESS_CHECKOUT, DEFAULT_SWITCH_CHOICE));
        switchExpressCheckout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggledSwitchExpressCheckout(buttonView, isChecked);
            }
        });

        // Populate Spinners with some test credit cards.
        ArrayAdapter<CharSequence> paymentsArray = ArrayAdapter.createFromResource(this, R.array.test_credit_cards,
                R.layout.simple_spinner_item);
        paymentsArray.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mSpinnerPayment.setAdapter(paymentsArray);
        // Stored as a zero-based adapter position, so the saved value means an entry of
        // test_credit_cards by its order. Reordering the array changes what a saved index selects.
        // Passing false skips the selection animation.
        mSpinnerPayment.setSelection(mZumbaPrefs.getInt(PREF_PAYMENT_METHOD, DEFAULT_SPINNER_CHOICE), false);
        mSpinnerPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPaymentMethod(view, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing for now...
            }
        });

        // Populate Spinners with some test addresses.
        ArrayAdapter<CharSequence> shippingArray = ArrayAdapter.createFromResource(this, R.array.test_addresses,
                R.layout.simple_spinner_item);
        shippingArray.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mSpinnerShipping.setAdapter(shippingArray);
        // Same zero-based index rule as the payment spinner, applied to test_addresses.
        mSpinnerShipping.setSelection(mZumbaPrefs.getInt(PREF_SHIPPING_ADDRESS, DEFAULT_SPINNER_CHOICE), false);
        mSpinnerShipping.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedShippingAddress(view, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing for now...
            }
        });

        // Hide extra settings for Express Checkout if disabled.
        setExpressCheckoutVisibility(mZumbaPrefs.getBoolean(PREF_EXPRESS_CHECKOUT, DEFAULT_SWITCH_CHOICE));
    }

    /**
     * Called when the Require password switch is toggled.
     * @param buttonView The actual switch.
     * @param isChecked Whether the switch is checked (On) or unchecked (Off).
     */
    private void toggledSwitchRequirePassword(CompoundButton buttonView, boolean isChecked) {

        // TODO: Require user to input current password, save to prefs if valid,
        // otherwise update checkbox to previous state.
        Toast.makeText(this, "TODO: Ask user for password, then toggle Require Password " + ((isChecked) ? "ON" : "OFF"),
                Toast.LENGTH_SHORT).show();

        // Save the current value to SharedPreferences so it is remembered between sessions.
        saveSetting(PREF_REQUIRE_PASSWORD, isChecked);
    }

    /**
     * Called when the Express Checkout switch is toggled.
     * @param buttonView The actual switch.
     * @param isChecked Whether the switch is checked (On) or unchecked (Off).
     */
    private void toggledSwitchExpressCheckout(CompoundButton buttonView, boolean isChecked) {

        // TODO: Implement Express Checkout functionality.
        Toast.makeText(this, "TODO: Toggle Express Checkout " + ((isChecked) ? "ON" : "OFF"), Toast.LENGTH_SHORT).show();

        // Save the current value to SharedPreferences so it is remembered between sessions.
        saveSetting(PREF_EXPRESS_CHECKOUT, isChecked);

        // Update the visibility of related components
        setExpressCheckoutVisibility(isChecked);
    }

    /**
     * Update the visibility of related components for the Express Checkout setting.
     * @param expressCheckoutEnabled True if user has enabled Express Checkout, false otherwise.
     */
    private void setExpressCheckoutVisibility(boolean expressCheckoutEnabled) {
        // GONE rather than INVISIBLE, so the hidden wrappers take no space.
        int visibility = (expressCheckoutEnabled) ? View.VISIBLE : View.GONE;
        wrapperPayment.setVisibility(visibility);
        wrapperShipping.setVisibility(visibility);
    }

    /**
     * Called when a payment method is selected.
     * @param view The selected view.
     * @param position The view's position in its provided Adapter.
     */
    private void selectedPaymentMethod(View view, int position) {

        // TODO: Retrieve selected payment method for Express Checkout if enabled.
        Toast.makeText(getActivityContext(), "TODO: Select payment method #" + (position + 1), Toast.LENGTH_SHORT).show();

        // Save the current value to SharedPreferences so it is remembered between sessions.
        saveSetting(PREF_PAYMENT_METHOD, position);
    }

    /**
     * Called when a shipping address is selected.
     * @param view The selected view.
     * @param position The view's position in its provided Adapter.
     */
    private void selectedShippingAddress(View view, int position) {

        // TODO: Retrieve selected shipping address for Express Checkout if enabled.
        Toast.makeText(getActivityContext(), "TODO: Select shipping address #" + (position + 1), Toast.LENGTH_SHORT).show();

        // Save the current value to SharedPreferences so it is remembered between sessions.
        saveSetting(PREF_SHIPPING_ADDRESS, position);
    }

    /**
     * Apply the input setting to the app-wide SharedPreferences.
     * @param prefKey The SharedPreference key.
     * @param newValue The new value to save to SharedPreferences.
     */
    private void saveSetting(String prefKey, boolean newValue) {
        // Store the current value for the setting so it is remembered between sessions.
        SharedPreferences.Editor editor = mZumbaPrefs.edit();
        // Each key must always be written and read with one type. Reading a key stored as an int
        // through getBoolean throws ClassCastException.
        editor.putBoolean(prefKey, newValue);
        // commit() writes to storage before returning, on the calling thread. Its boolean result
        // is ignored here.
        editor.commit();
    }

    /**
     * Apply the input setting to the app-wide SharedPreferences.
     * @param prefKey The SharedPreference key.
     * @param newValue The new value to save to SharedPreferences.
     */
    private void saveSetting(String prefKey, int newValue) {
        // Store the current value for the setting so it is remembered between sessions.
        SharedPreferences.Editor editor = mZumbaPrefs.edit();
        // The same single-type rule applies to the int keys PREF_PAYMENT_METHOD and
        // PREF_SHIPPING_ADDRESS.
        editor.putInt(prefKey, newValue);
        editor.commit();
    }

}
