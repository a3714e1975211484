/*
 * Plain JUnit tests, without Robolectric, of StringUtil's mobile number check, number picking,
 * dash formatting and picture styling in HTML.
 */
package com.zalmenix.messageback.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StringUtilTest {

    @Test
    public void cellularNumbersAreKoreanMobilePrefixesOfTenOrElevenDigits() {
        // As these cases show, dashes, spaces and a +82 prefix in place of the leading 0 are
        // ignored. Ten or eleven digits starting with 010 or 011 pass, while an 02 number, twelve
        // digits, a letter or null fail.
        assertTrue(StringUtil.checkCelluraNumber("010-1234-5678"));
        assertTrue(StringUtil.checkCelluraNumber("+82 10 1234 5678"));
        assertTrue(StringUtil.checkCelluraNumber("0111234567"));
        assertFalse(StringUtil.checkCelluraNumber("02-1234-5678"));
        assertFalse(StringUtil.checkCelluraNumber("010123456789"));
        assertFalse(StringUtil.checkCelluraNumber("010-12a4-5678"));
        assertFalse(StringUtil.checkCelluraNumber(null));
    }

    @Test
    public void checkPhoneNumPicksTheMobileNumberOutOfAList() {
        // From a slash-joined list the mobile number comes back dash-free, and +82 turns into a
        // leading 0. A string with no such number is returned unchanged.
        assertEquals("01012345678", StringUtil.checkPhoneNum("0212345678/01012345678"));
        assertEquals("01012345678", StringUtil.checkPhoneNum("+821012345678"));
        assertEquals("no number", StringUtil.checkPhoneNum("no number"));
    }

    @Test
    public void numbersAreDashedByLength() {
        // Eleven digits are split 3-4-4 and ten digits 3-3-4, after +82 becomes 0. An already
        // dashed 02 number and a five-digit string come back unchanged.
        assertEquals("010-1234-5678", StringUtil.getBarNumberFormat("01012345678"));
        assertEquals("011-123-4567", StringUtil.getBarNumberFormat("0111234567"));
        assertEquals("010-1234-5678", StringUtil.getBarNumberFormat("+821012345678"));
        assertEquals("02-123-4567", StringUtil.getBarNumberFormat("02-123-4567"));
        assertEquals("12345", StringUtil.getBarNumberFormat("12345"));
    }

    @Test
    public void putCssWidensEachPictureAndKeepsWhatComesBeforeIt() {
        // The style is appended inside each img tag, leaving its attributes, the doubled space and
        // the iframe before it as they were.
        assertEquals("<iframe src=\"v\"></iframe><img  src=\"a.png\" style=\"width:100%; height:auto\">",
                StringUtil.putCss("<iframe src=\"v\"></iframe><img src=\"a.png\">"));
    }
}
