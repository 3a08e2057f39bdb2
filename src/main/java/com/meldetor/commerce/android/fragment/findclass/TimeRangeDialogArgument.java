/*
 * Adds no keys; the range dialog reads the inherited time keys through it.
 */
package com.meldetor.commerce.android.fragment.findclass;

abstract class TimeRangeDialogArgument extends TimeFilterDialogArgument {
}
