/*
 * Checks PhoneUtil.isNumCorrect: a number with a leading plus and one padded with spaces and no
 * plus both pass without a toast, while two others fail with one toast each, the latest reading
 * "This number is not valid."
 */
package com.CyviTor.main.utils;

import com.CyviTor.main.AppHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class IsNumCorrectTest extends AppHarness {
    @Test
    public void validNumbersPassWithOrWithoutPlusOthersAreTold() {
        assertTrue(PhoneUtil.isNumCorrect(app, "+447400123456"));
        assertTrue(PhoneUtil.isNumCorrect(app, " 2348031234567 "));
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(PhoneUtil.isNumCorrect(app, "+1202555012"));
        assertFalse(PhoneUtil.isNumCorrect(app, "+1"));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("This number is not valid.", ShadowToast.getTextOfLatestToast());
    }
}
