/*
 * Adds no members to BaseZumbaApiResponse and only gives this result its own type.
 */
package com.meldetor.commerce.android.api;

public class ResetPasswordResponse extends BaseZumbaApiResponse {
}
