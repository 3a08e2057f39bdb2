/*
 * Callback that account fragments use to ask their host to show the account screen.
 */
package com.meldetor.commerce.android.fragment;

public interface AccountHostInterface {
    public void showMyAccount();

}
