/*
 * Calls the test API server over plain HTTP and feeds each raw body to the app's deserializer. It
 * checks that the response classes read search results, app status with its config, and sign-up
 * errors with per-field validation. call builds the form, signs it with the server's partner code
 * and the current time, and returns the body for both success and error statuses, so error bodies
 * pass through the same reader. Config values set on the server before a call appear in the parsed
 * status, tying each check to the request just made.
 */
package com.meldetor.commerce.android.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldetor.commerce.android.AppTestCase;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import stubs.server.ApiServer;

/** The response classes read the bodies that the server stand-in sends. */
public class JacksonHootGlobalStringDeserializerTest extends AppTestCase {
    private final JacksonHootGlobalStringDeserializer deserializer = new JacksonHootGlobalStringDeserializer();

    /**
     * Only values are URL-encoded, not keys.
     */
    private static String call(String method, String resource, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        // Params go through a TreeMap so pairs are joined in key order; version 0.9 and type
        // android give "type=android&version=0.9".
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // Seconds since the epoch, sent as now and also passed to the signature.
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        boolean get = method.equals("GET");
        // For GET the form becomes the query string; for other methods it is written as the
        // request body below.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + PORT + "/" + resource
                + (get ? "?" + form : "")).openConnection();
        c.setRequestMethod(method);
        // The header carries partner, time and the signature over resource, params and time,
        // joined with commas.
        c.setRequestProperty("Authentication", "ZumbaAPI partner=" + ApiServer.PARTNER + ",now=" + now
                + ",code=" + ApiServer.sign(resource, params, now));
        if (!get) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Statuses of 400 and up expose their body only on the error stream, where getInputStream
        // would throw instead.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void readsSearchAndStatusBodies() throws Exception {
        PartyLocateResponse found = deserializer.deserialize(call("GET", "party/locate", Map.of("location", "Miami")),
                PartyLocateResponse.class);
        assertEquals("Miami, FL, USA", found.getSearchResultsMeta().getGeocodedAddress());
        assertEquals(5, found.getSearchResultsMeta().getTotalClassCount());
        assertEquals(2, found.getParties().size());
        Party party = found.getParties().get(0);
        assertEquals("Sunrise Fitness Center", party.getLocationName());
        assertEquals(25.765, party.getLatitude(), 1e-9);
        // Both distances are positive and the first is smaller, so parties come back nearest
        // first.
        assertTrue(party.getDistance() > 0 && party.getDistance() < found.getParties().get(1).getDistance());
        ZumbaClass zClass = party.findZumbaClassById("102");
        assertEquals("aqua", zClass.getClassType());
        assertEquals("Aqua", zClass.getClassTypeName());
        assertEquals("Wednesday", zClass.getDay());
        assertEquals("09:00", zClass.getStartTime());
        assertEquals("10:00", zClass.getEndTime());
        assertEquals("Ana Lopez", zClass.getInstructorName());
        assertFalse(zClass.isFavorite());

        // The message and link are set on the server just before the status call, so reading them
        // back proves they came from this response.
        ApiServer.Config config = server.config();
        config.updateMessage = "Update now";
        config.updateUrl = "http://example.com/app";
        MobileAppStatusResponse status = deserializer.deserialize(
                call("GET", "mobileapp/status", Map.of("version", "0.9", "type", "android")), MobileAppStatusResponse.class);
        assertEquals(1, status.getConfig().getGcdState());
        assertEquals(20, status.getConfig().getCheckInTime());
        assertEquals(3, status.getConfig().getCheckInMaximum());
        assertEquals(1000, status.getConfig().getCheckInRange());
        assertArrayEquals(new String[] {"email", "user_friends"}, status.getConfig().getFacebookPermissions());
        assertEquals("Update now", status.getVersion().getMessage());
        assertEquals("http://example.com/app", status.getVersion().getUrl());
    }

    @Test
    public void readsErrorBodyWithValidation() throws Exception {
        // The demo user's e-mail already belongs to a server account, so the body is an error with
        // a validation entry keyed by the form field name.
        SignUpResponse taken = deserializer.deserialize(call("POST", "user/signup", Map.of("first_name", "A",
                "last_name", "B", "email_address", "demo@example.com", "username", "newbie", "password", "pw123456")),
                SignUpResponse.class);
        assertEquals("Sign up failed", taken.getTitle());
        assertTrue(taken.hasErrorMessage());
        assertTrue(taken.hasInvalidEmail());
        assertEquals("An account with this e-mail address already exists.", taken.getValidation().get("email_address"));

        SignUpResponse made = deserializer.deserialize(call("POST", "user/signup", Map.of("first_name", "A",
                "last_name", "B", "email_address", "new@example.com", "username", "newbie", "password", "pw123456")),
                SignUpResponse.class);
        assertFalse(made.hasErrorMessage() || made.hasValidationErrors());
        assertEquals(server.user("newbie").id, made.getId());
        // A fresh e-mail creates the account; its id must match the server's record, and the token
        // is 32 characters long.
        assertEquals(32, made.getAuthToken().length());
    }
}
