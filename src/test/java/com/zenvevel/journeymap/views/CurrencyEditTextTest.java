/*
 * Checks CurrencyEditText by typing keys one at a time, so its text watcher reformats after each
 * key. Each setter adds one option on top of those set before.
 */
package com.zenvevel.journeymap.views;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrencyEditTextTest {
    CurrencyEditText field = new CurrencyEditText(RuntimeEnvironment.getApplication(), null);

    /** Types the keys one at a time, as a keyboard does, into an emptied field. */
    String type(String keys) {
        // Emptying the field runs the watcher too, but "" formats to "", so no text is set again.
        field.setText("");
        for (char key : keys.toCharArray()) {
            // With decimals, "5" pads to "005" and shows as "$0.05"; each later key is read
            // together with the formatted text already in the field.
            field.append(String.valueOf(key));
        }
        return field.getText().toString();
    }

    @Test
    public void showsWhatIsTypedAsAnAmount() {
        field.setCurrency(CurrencySymbols.USA);
        assertEquals("$1234567", type("1234567"));
        field.setDecimals(true);
        assertEquals("$0.05", type("5"));
        assertEquals("$12345.67", type("1234567"));
        field.setDelimiter(true);
        assertEquals("$12,345.67", type("1234567"));
        field.setSpacing(true);
        assertEquals("$ 12,345.67", type("1234567"));
        field.setSeparator(",");
        assertEquals("$ 12.345,67", type("1234567"));
    }

    @Test
    public void erasingTheDigitsEmptiesTheField() {
        field.setCurrency(CurrencySymbols.USA);
        field.setDecimals(true);
        type("5");
        // Deleting the last character of "$0.05" leaves "$0.0", whose digits are all zeros once
        // leading zeros go, so the field empties.
        field.getText().delete(field.length() - 1, field.length());
        assertEquals("", field.getText().toString());
        // "00" loses both zeros the same way, leaving no digits and an empty field.
        assertEquals("", type("00"));
    }
}
