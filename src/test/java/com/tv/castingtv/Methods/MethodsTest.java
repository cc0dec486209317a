/*
 * Checks the helpers behind compression progress: "01:02:03" is 3723 seconds (3600 + 120 + 3), 83
 * of 166 is 50 percent, and a zero total gives a value safeLongToInt refuses.
 */
package com.tv.castingtv.Methods;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MethodsTest {

    @Test
    public void compressionProgressRules() {
        assertEquals(3723, Methods.getDuration("01:02:03"));
        assertEquals(50, Methods.getConversionPercentage(83, 166));
        assertEquals(100, Methods.safeLongToInt(Methods.getConversionPercentage(166, 166)));
        try {
            Methods.safeLongToInt(Methods.getConversionPercentage(1, 0));
            throw new AssertionError("a progress past int range must be refused");
        } catch (IllegalArgumentException expected) {
            // previewPlayer shows 100 % then
        }
    }
}
