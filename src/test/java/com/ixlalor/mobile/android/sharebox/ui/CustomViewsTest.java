/*
 * Exercises three custom views inside a real SettingsNewsActivity, with Robolectric's native
 * graphics so drawables render real pixels. ComplexityView is bound to an EditText with a stub
 * calculator, and its bar and label are checked as the text changes. Two ExpandableView sections
 * are compared through the pixels of their arrow drawables while one is toggled. A MosaicView gets
 * four copies of a tiny PNG plus one more path, and its laid-out children are checked against the
 * four quadrants. settle runs after each change so that posted or animated updates are done before
 * the asserts.
 */
package com.ixlalor.mobile.android.sharebox.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.settings.news.SettingsNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(SettingsNewsActivity.class).setup().get();

    private static void settle() {
        // Advances the main looper clock by one second, running whatever the views posted or
        // scheduled within that time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void theComplexityBarFollowsTheCalculator() {
        final ComplexityView view = new ComplexityView(activity);
        // Called by hand because the view is built in code, not inflated; the test then expects to
        // find the bar and label by id.
        view.onFinishInflate();
        // Texts longer than five characters are HIGH_COMPLEXITY, all others LOW_COMPLEXITY; for
        // example, "abc" gives low and "abcdefgh" gives high.
        view.setComplexityCalculator(text -> text.length() > 5 ? ComplexityView.HIGH_COMPLEXITY : ComplexityView.LOW_COMPLEXITY);
        final EditText editText = new EditText(activity);
        view.bindEditText(editText);
        final ProgressBar bar = view.findViewById(R.id.progressBarComplexity);
        final TextView label = view.findViewById(R.id.textViewComplexity);

        editText.setText("abc");
        settle();
        // LOW_COMPLEXITY shows as 33 on the bar and HIGH_COMPLEXITY as 100.
        assertEquals(33, bar.getProgress());
        assertEquals(activity.getString(R.string.LOW_COMPLEXITY), label.getText().toString());
        editText.setText("abcdefgh");
        settle();
        assertEquals(100, bar.getProgress());
        assertEquals(activity.getString(R.string.HIGH_COMPLEXITY), label.getText().toString());
        // Empty text is not scored as low: the test expects complexity 0 and an empty bar,
        // whatever the calculator would say.
        editText.setText("");
        settle();
        assertEquals(0, view.getComplexity());
        assertEquals(0, bar.getProgress());
    }

    /**
     * Builds a section around a single content view; afterwards the test finds a TextView handle
     * at index 0 and the content at index 1.
     */
    private ExpandableView section(boolean expanded) {
        final ExpandableView view = new ExpandableView(activity);
        final TextView content = new TextView(activity);
        content.setText("content");
        view.addView(content);
        // The starting state is set before onFinishInflate, which the test relies on to draw the
        // matching arrow.
        view.setExpanded(expanded);
        view.onFinishInflate();
        return view;
    }

    /** The arrow as drawn at the end of the section's handle. */
    private static Bitmap arrow(ExpandableView view) {
        // Renders the handle's right-hand compound drawable (index 2 of left, top, right, bottom)
        // into a 24x24 bitmap; the size only needs to match between the two arrows being compared.
        final Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        ((TextView) view.getChildAt(0)).getCompoundDrawables()[2].draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void eachSectionCollapsesAndExpandsWithItsOwnArrow() {
        final ExpandableView view = section(true);
        final ExpandableView collapsed = section(false);
        final View content = view.getChildAt(1);
        final List<Boolean> toggles = new ArrayList<>();
        view.setOnToggleListener(toggles::add);
        final LinearLayout sections = new LinearLayout(activity);
        sections.addView(view);
        sections.addView(collapsed);
        // Attaches both sections to the window so they are laid out and drawn.
        activity.setContentView(sections);
        settle();
        // An expanded and a collapsed section start with different arrows.
        assertFalse(arrow(view).sameAs(arrow(collapsed)));

        // Clicking the handle collapses the section: the content height drops to 0 and the arrow
        // turns into the collapsed one.
        view.getChildAt(0).performClick();
        settle();
        assertEquals(0, content.getLayoutParams().height);
        assertTrue(arrow(view).sameAs(arrow(collapsed)));
        view.getChildAt(0).performClick();
        settle();
        // -2 is LayoutParams.WRAP_CONTENT, so expanding gives the content its natural height back.
        assertEquals(-2, content.getLayoutParams().height);
        // The listener hears each toggle with the new state: false on collapse, then true on
        // expand.
        assertEquals(List.of(false, true), toggles);
    }

    @Test
    public void fourImagesFillTheQuadrants() throws Exception {
        final File png = File.createTempFile("mosaic", ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            // A blank 4x4 image, so the drawable's intrinsic width shows whether the file itself
            // was loaded.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final MosaicView view = new MosaicView(activity);
        // Five paths are passed, yet the test expects only four image children.
        view.setImagePaths(png.getPath(), png.getPath(), png.getPath(), png.getPath(), "/e.png");
        // A 100x80 layout splits into four 50x40 quadrants.
        view.layout(0, 0, 100, 80);
        // Expected child order is clockwise from the top left: top-left, top-right, bottom-right,
        // bottom-left.
        final Rect[] expected = {new Rect(0, 0, 50, 40), new Rect(50, 0, 100, 40), new Rect(50, 40, 100, 80), new Rect(0, 40, 50, 80)};
        assertEquals(4, view.getChildCount());
        for (int i = 0; i < 4; i++) {
            final View child = view.getChildAt(i);
            assertEquals(4, ((ImageView) child).getDrawable().getIntrinsicWidth());
            assertEquals(expected[i], new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
        }
    }
}
