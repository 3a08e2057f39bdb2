/*
 * Checks that LocalCache keeps one serialized object per class. A saved object reads back as a
 * separate instance with its nested fields intact, and a second save of the same class replaces
 * the first. clearCache removes the entries of both classes until the next save.
 */
package com.meldetor.commerce.android.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldetor.commerce.android.api.FavoriteClassesResponse;
import com.meldetor.commerce.android.api.GcdImpactResponse;
import com.meldetor.commerce.android.api.Instructor;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalCacheTest {
    /**
     * Builds a nested response of one favorite: Party, then ZumbaClass, then Instructor. The round
     * trip therefore covers objects several levels deep, and classId tells successive saves apart.
     */
    private static FavoriteClassesResponse favorites(String classId) {
        Instructor instructor = new Instructor();
        instructor.setName("Ana Lopez");
        ZumbaClass zClass = new ZumbaClass();
        zClass.setId(classId);
        zClass.setInstructor(instructor);
        Party party = new Party();
        party.setLocationName("Sunrise Fitness Center");
        party.setClazz(zClass);
        FavoriteClassesResponse response = new FavoriteClassesResponse();
        response.setFavorites(new Party[] {party});
        return response;
    }

    @Test
    public void objectsRoundTripByClassUntilCleared() {
        // Before any save, the check reports false and reading gives null rather than throwing.
        assertFalse(LocalCache.hasSerializedSingleton(FavoriteClassesResponse.class));
        assertNull(LocalCache.deserializeSingleton(FavoriteClassesResponse.class));

        FavoriteClassesResponse saved = favorites("101");
        LocalCache.serializeSingleton(saved);
        GcdImpactResponse impact = new GcdImpactResponse();
        impact.setTotalCaloriesDonated(1250000);
        // A second class is stored alongside the first, to show that entries are kept per class
        // and do not overwrite one another.
        LocalCache.serializeSingleton(impact);

        FavoriteClassesResponse read = (FavoriteClassesResponse) LocalCache.deserializeSingleton(FavoriteClassesResponse.class);
        // The object read back is a new instance, not the saved reference, so the fields below
        // come from the stored copy.
        assertNotSame(saved, read);
        Party party = read.getFavorites()[0];
        assertEquals("Sunrise Fitness Center", party.getLocationName());
        // The instructor's name set on the nested Instructor comes back through the class's
        // getInstructorName.
        assertEquals("Ana Lopez", party.getClazz().getInstructorName());
        assertEquals(1250000, ((GcdImpactResponse) LocalCache.deserializeSingleton(GcdImpactResponse.class)).getTotalCaloriesDonated());

        LocalCache.serializeSingleton(favorites("202"));
        read = (FavoriteClassesResponse) LocalCache.deserializeSingleton(FavoriteClassesResponse.class);
        // The later save of the same class replaced "101" with "202".
        assertEquals("202", read.getFavorites()[0].getClazz().getId());

        LocalCache.clearCache();
        assertFalse(LocalCache.hasSerializedSingleton(FavoriteClassesResponse.class));
        assertFalse(LocalCache.hasSerializedSingleton(GcdImpactResponse.class));
        assertNull(LocalCache.deserializeSingleton(GcdImpactResponse.class));
        LocalCache.serializeSingleton(impact);
        // Clearing does not stop later saves, which make the class readable again.
        assertTrue(LocalCache.hasSerializedSingleton(GcdImpactResponse.class));
    }
}
