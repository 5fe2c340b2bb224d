/*
 * Tests NumberErrorEdit on its own: custom layout attributes, bound checks with the error codes
 * sent to the listener, its number format under a locale with a decimal comma, and a field built
 * in code.
 */
package com.dratalio.android.assistantwinemaker;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NumberErrorEditTest extends AppTestBase {

    private NumberErrorEdit newEdit() {
        // An empty attribute set, so the field starts with no bounds and no format of its own.
        return new NumberErrorEdit(app, Robolectric.buildAttributeSet().build());
    }

    @Test
    public void layoutAttributesReachTheIndexesItReads() {
        // Each custom attribute gets a distinct value, so reading one through the wrong styleable
        // index shows up as a mismatch.
        NumberErrorEdit edit = new NumberErrorEdit(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.valueText, "7")
                .addAttribute(R.attr.valueMin, "1")
                .addAttribute(R.attr.valueMax, "5")
                .addAttribute(R.attr.valueFormat, "#.#")
                .addAttribute(R.attr.errorText, "too big")
                .addAttribute(R.attr.errorTextColor, "#FF00FF00")
                .build());
        TextView error = edit.findViewById(R.id.error_tv);
        assertEquals(7, edit.getValue(), 0);
        assertEquals(1, edit.getValueMin(), 0);
        assertEquals(5, edit.getValueMax(), 0);
        assertEquals("too big", error.getText().toString());
        assertEquals(0xFF00FF00, error.getCurrentTextColor());
        edit.setValue(3.14159);
        // The "#.#" format keeps one decimal, so 3.14159 is shown as 3.1.
        assertEquals("3.1", ((TextView) edit.findViewById(R.id.value_en)).getText().toString());
    }

    @Test
    public void valueIsCheckedAgainstTheBoundsThatAreSet() {
        NumberErrorEdit edit = newEdit();
        List<Integer> reported = new ArrayList<>();
        edit.setListener(new NumberErrorEdit.OnSomethingChangeListener() {
            @Override
            public void onValueChanged(NumberErrorEdit view, String val, int error) {
                reported.add(error);
            }

            @Override
            public void onShowError(NumberErrorEdit view, String val, int error) {
            }
        });

        // Only the last error code reported matters, so each check reads the end of the list.
        edit.setValue("");                 // no bounds: nothing is an error
        assertTrue(edit.isValid());
        edit.setMinMax(new double[]{8, 40});
        assertTrue(edit.isError());        // empty with a minimum
        edit.setValue("7.9");
        assertEquals(NumberErrorEdit.ERROR_MIN, (int) reported.get(reported.size() - 1));
        edit.setValue("40.1");
        assertEquals(NumberErrorEdit.ERROR_MAX, (int) reported.get(reported.size() - 1));
        edit.setValue(12.34567);           // shown as "#.###"
        // getValue reads back the shown text, so the rounded 12.346 is returned, not 12.34567.
        assertEquals(12.346, edit.getValue(), 0);
        assertEquals(NumberErrorEdit.ERROR_NO, (int) reported.get(reported.size() - 1));

        // NaN leaves that side without a bound; with only a maximum an empty field still reports
        // ERROR_MAX, while -5 passes.
        edit.setMinMax(new double[]{Double.NaN, 40});
        edit.setValue("");                 // empty with only a maximum
        assertEquals(NumberErrorEdit.ERROR_MAX, (int) reported.get(reported.size() - 1));
        edit.setValue("-5");
        assertTrue(edit.isValid());

        // With only the 0.001 minimum, a large volume passes and 0 fails.
        edit.setMinMax(new double[]{0.001, Double.NaN});
        edit.setValue("100000");           // only a minimum, as the volumes
        assertTrue(edit.isValid());
        edit.setValue("0");
        assertFalse(edit.isValid());
    }

    @Test
    @Config(qualifiers = "ru")
    public void aValueShownWithADecimalCommaReadsBack() {
        NumberErrorEdit edit = newEdit();
        edit.setMinMax(new double[]{8, 40});
        // Under the Russian locale 36.6 is shown with a decimal comma, and it must still parse
        // back to 36.6 and pass the 8..40 bounds.
        edit.setValue(36.6);
        assertEquals(36.6, edit.getValue(), 0);
        assertTrue(edit.isValid());
    }

    @Test
    public void aFieldMadeInCodeTakesValues() {
        NumberErrorEdit edit = new NumberErrorEdit(app);
        edit.setValue(2.5);
        assertEquals(2.5, edit.getValue(), 0);
        // Disabling the compound view also disables its inner number field.
        edit.setEnabled(false);
        assertFalse(edit.findViewById(R.id.value_en).isEnabled());
    }
}
