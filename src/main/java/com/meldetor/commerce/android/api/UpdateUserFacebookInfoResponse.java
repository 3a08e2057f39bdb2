/*
 * Adds no members; it is SuccessOrFailResponse under a type of its own.
 */
package com.meldetor.commerce.android.api;

public class UpdateUserFacebookInfoResponse extends SuccessOrFailResponse {
}
