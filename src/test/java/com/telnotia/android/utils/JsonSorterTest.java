/*
 * Checks that recursive key sorting gives one text for equal content, whatever the input key
 * order.
 */
package com.telnotia.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonSorterTest {

    @Test
    public void sortsKeysAtEveryLevelSoEqualContentSignsTheSame() {
        // Keys sort by Java string order, so B comes before z; arrays keep their order while
        // objects inside them are sorted too.
        String a = "{\"b\":1,\"a\":{\"z\":[{\"y\":2,\"x\":1}],\"B\":true}}";
        String b = "{\"a\":{\"B\":true,\"z\":[{\"x\":1,\"y\":2}]},\"b\":1}";
        String sorted = JsonSorter.sortJsonByKeysRecursively(a);
        assertEquals("{\"a\":{\"B\":true,\"z\":[{\"x\":1,\"y\":2}]},\"b\":1}", sorted);
        assertEquals(sorted, JsonSorter.sortJsonByKeysRecursively(b));
        // Text that is not JSON yields an empty object.
        assertEquals("{}", JsonSorter.sortJsonByKeysRecursively("not json"));
    }
}
