/*
 * Pins how SupplicationCategory is laid out. The order of values() decides which lists callers
 * get. The groups of the non-hidden categories must cover the ids 1 to 126 exactly once, and each
 * id must lead back to its category through fromItemId.
 */
package app.rentavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.rentavia.core.data.model.group.SupplicationGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class SupplicationCategoryTest {

    @Test
    public void publicValuesDropTheLastTwoAndGetValuesTheLast() {
        List<SupplicationCategory> all = Arrays.asList(SupplicationCategory.values());
        int n = all.size();
        // With, say, 14 values, the public list is the first 12, getValues(false) is the first 13
        // and getValues(true) is all 14.
        assertEquals(all.subList(0, n - 2), Arrays.asList(SupplicationCategory.getPublicValues()));
        assertEquals(all.subList(0, n - 1), Arrays.asList(SupplicationCategory.getValues(false)));
        assertEquals(all, Arrays.asList(SupplicationCategory.getValues(true)));
        // the two left out are the hidden ones, CUSTOM first
        assertTrue(all.get(n - 2).isCustom());
        assertTrue(all.get(n - 1).isHidden());
        for (SupplicationCategory category : SupplicationCategory.getPublicValues()) {
            assertFalse(category.isHidden());
        }
    }

    @Test
    public void groupIdsAreOneTo126EachOnce() {
        Set<Integer> ids = new TreeSet<>();
        int count = 0;
        for (SupplicationCategory category : SupplicationCategory.values()) {
            // Groups of hidden categories are neither counted nor checked against fromItemId.
            if (category.isHidden()) {
                continue;
            }
            for (SupplicationGroup group : category.getItems()) {
                ids.add(group.getId());
                count++;
                assertEquals(category, SupplicationCategory.fromItemId(group.getId()));
            }
        }
        assertEquals(126, count);
        assertEquals(126, ids.size());
        // The TreeSet keeps the ids sorted, so first() and last() give the range. With 126
        // distinct ids running from 1 to 126, no id is skipped.
        assertEquals(Integer.valueOf(1), ((TreeSet<Integer>) ids).first());
        assertEquals(Integer.valueOf(126), ((TreeSet<Integer>) ids).last());
    }
}
