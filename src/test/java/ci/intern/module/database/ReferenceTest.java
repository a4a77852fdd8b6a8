/*
 * Checks that Reference.compareTo orders by name and returns zero when a name or the other side is
 * null.
 */
package ci.intern.module.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ci.intern.module.database.schema.reference.Category;
import ci.intern.module.database.schema.reference.Reference;

import org.junit.jupiter.api.Test;

class ReferenceTest {

    @Test
    void compareToOrdersByNameAndGivesZeroForNull() {
        Category category = new Category("Colour", 1);
        Reference blue = new Reference("Blue", category);
        assertTrue(blue.compareTo(new Reference("red", category)) < 0);
        assertTrue(new Reference("red", category).compareTo(blue) > 0);
        // Both null cases give 0 instead of throwing.
        assertEquals(0, new Reference().compareTo(blue));
        assertEquals(0, blue.compareTo(null));
    }
}
