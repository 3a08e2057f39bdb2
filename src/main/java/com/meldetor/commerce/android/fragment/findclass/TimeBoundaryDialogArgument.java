/*
 * Adds the bundle key that holds the boundary dialog's Recipe.
 */
package com.meldetor.commerce.android.fragment.findclass;

abstract class TimeBoundaryDialogArgument extends TimeFilterDialogArgument {

  static final String RECIPE = "recipe";

}
