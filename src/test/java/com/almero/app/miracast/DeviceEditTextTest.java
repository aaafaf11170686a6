/*
 * Checks when the name field runs its callback. It runs on a Back key down seen before the input
 * method, on the Done editor action and when focus moves away. It does not run on a Back key up,
 * on Next, or when the field gains focus.
 */
package com.almero.app.miracast;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The name field calls its callback on Back, Done and loss of focus. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEditTextTest {

    /**
     * Counts callback runs; it is an instance field so the lambda can increment it.
     */
    private int calls;

    @Test
    public void callsBackOnBackDoneAndFocusLoss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.dialog_change_devicename, null);
        // A second view gives the field somewhere to lose focus to.
        Button other = new Button(activity);
        layout.addView(other);
        activity.setContentView(layout);
        DeviceEditText field = layout.findViewById(R.id.devicename_EditText);
        field.setCallBack(() -> calls++);

        field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, calls);
        field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, calls);

        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(1, calls);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(2, calls);

        field.requestFocus();
        assertEquals(2, calls);
        // The button must be focusable in touch mode, or requestFocus would not move focus off the
        // field.
        other.setFocusableInTouchMode(true);
        other.requestFocus();
        assertEquals(3, calls);
    }
}
