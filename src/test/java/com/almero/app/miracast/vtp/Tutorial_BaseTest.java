/*
 * Checks the tutorial activity under Robolectric. It verifies that the pager has three pages with
 * one dot per page and that the shown page's dot is the selected drawable. It also verifies that
 * the close button and the app-wide finish broadcast each finish the activity.
 */
package com.almero.app.miracast.vtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.almero.app.miracast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tutorial pages. */
@RunWith(RobolectricTestRunner.class)
public class Tutorial_BaseTest {

    /**
     * Compares dots by the drawable resource their background was created from, not by pixels.
     */
    private static int dot(LinearLayout marks, int i) {
        return shadowOf(marks.getChildAt(i).getBackground()).getCreatedFromResId();
    }

    @Test
    public void threePagesWithTheShownPagesDotMarkedAndXCloses() {
        Tutorial_Base tutorial = Robolectric.buildActivity(Tutorial_Base.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.pager);
        LinearLayout marks = tutorial.findViewById(R.id.page_mark);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, marks.getChildCount());
        assertEquals(R.drawable.tips_locator_sel, dot(marks, 0));

        // Moving to the last page must move the selected drawable from dot 0 to dot 2.
        pager.setCurrentItem(2);
        assertEquals(R.drawable.tips_locator_nor, dot(marks, 0));
        assertEquals(R.drawable.tips_locator_sel, dot(marks, 2));

        tutorial.findViewById(R.id.btn_end).performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void theFinishBroadcastClosesIt() {
        Tutorial_Base tutorial = Robolectric.buildActivity(Tutorial_Base.class).setup().get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constant.APPALLFINISH));
        // The broadcast reaches receivers only when the main looper runs, so idle before
        // asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tutorial.isFinishing());
    }
}
