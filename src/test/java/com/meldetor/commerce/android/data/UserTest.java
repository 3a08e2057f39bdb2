/*
 * Checks that User.save persists a user and that saving a fresh User replaces it; restart clears
 * the cached singleton, so getInstance must rebuild the user from what was saved.
 */
package com.meldetor.commerce.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    /** A new process starts without the cached instance; the user then comes from the preferences. */
    private static User restart() throws Exception {
        // _instance is a private static field, so reflection clears it; passing null as the target
        // is how a static is set.
        Field instance = User.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return User.getInstance();
    }

    @Test
    public void savedUserIsKeptAcrossRestartAndUnsavedChangesAreNot() throws Exception {
        User user = User.getNewInstance();
        user.setLoggedIn(true);
        user.setAuthToken("token1");
        user.setId("7");
        user.setUsername("demo");
        user.setEmailAddress("demo@example.com");
        user.setFacebookId("fb7");
        user.setTwitterToken("tw");
        user.setTwitterTokenSecret("secret");
        user.save();

        User loaded = restart();
        assertNotSame(user, loaded);
        assertTrue(loaded.isLoggedIn());
        assertEquals("token1", loaded.getAuthToken());
        assertEquals("7", loaded.getId());
        assertEquals("demo", loaded.getUsername());
        assertEquals("demo@example.com", loaded.getEmailAddress());
        assertEquals("fb7", loaded.getFacebookId());
        assertTrue(loaded.hasZumbaAccount() && loaded.hasFacebookAccount() && loaded.hasTwitterAccount());

        // An unsaved change lives only on the cached object, which restart discards.
        loaded.setAuthToken("changed");
        assertEquals("token1", restart().getAuthToken());

        // Saving a brand-new instance overwrites the stored fields checked below, giving the
        // signed-out state.
        User.getNewInstance().save();
        User signedOut = restart();
        assertFalse(signedOut.isLoggedIn());
        assertNull(signedOut.getAuthToken());
        assertNull(signedOut.getId());
        assertFalse(signedOut.hasZumbaAccount() || signedOut.hasFacebookAccount() || signedOut.hasTwitterAccount());
    }
}
