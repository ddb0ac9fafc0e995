/*
 * Vertical layout that wraps exactly one content child under a clickable header and collapses or
 * expands that content by animating its height and alpha. The constructor reads the expanded flag
 * and title from XML attributes, along with the header height and a rotating arrow drawable.
 * onFinishInflate then validates the child, inserts the header above it and wires header clicks to
 * toggle. onMeasure records the content's natural height, which expand animates toward, and
 * onLayout applies an initial state that was deferred while that height was unknown.
 */
package com.ixlalor.mobile.android.sharebox.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;

public class ExpandableView extends LinearLayout {
    /**
     * Matches the 10000 upper bound of Drawable levels; the arrow sits at this level when expanded
     * and at half of it when collapsed.
     */
    public static final int MAX_LEVEL = 10000;

    private View mContent;
    /**
     * Holds the target state: expand and collapse set it before their animation starts, and toggle
     * reads it to pick a direction.
     */
    private boolean mExpanded = true;

    private int mHeaderHeight;
    private RotateDrawable mExpandCollapseDrawable;
    /**
     * Natural content height measured in onMeasure; it stays 0 until the first measure pass.
     */
    private int mContentHeight;

    private OnToggleListener mOnToggleListener = new DefaultOnToggleListener();
    private CharSequence mTitle;
    private UnderlineTextView mHandle;
    /**
     * Set when an expanded initial state could not be applied yet because the content had not been
     * measured.
     */
    private boolean mPendingToggle;

    public ExpandableView(Context context) {
        this(context, null);
    }

    public ExpandableView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        readStyles(context, attrs);
        readDimens(context);
        initDrawables();
    }

    /**
     * Only updates the flag; the view changes on the next toggleNoAnimation, and a later toggle
     * acts from this state.
     */
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public void setOnToggleListener(OnToggleListener onToggleListener) {
        mOnToggleListener = onToggleListener;
    }

    /**
     * Requires onFinishInflate to have run, since the handle is built there.
     */
    public void setHandleTitle(String title) {
        mHandle.setText(title);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child count is checked before buildHandleView inserts the header, which is why
        // exactly one child is required at this point.
        mContent = getChildAt(0);

        if (mContent == null || getChildCount() != 1) {
            throw new IllegalArgumentException("Content missing. Only one child.");
        }

        setupView();
        registerToggler();
    }

    private void initDrawables() {
        // mutate gives this view its own drawable state, so setting its level does not rotate the
        // same arrow in other views sharing the resource.
        mExpandCollapseDrawable = (RotateDrawable) getResources().getDrawable(R.drawable.rotative_ic_properties_expandcollapse).mutate();
    }

    private void readDimens(final Context context) {
        Resources r = context.getResources();
        mHeaderHeight = r.getDimensionPixelSize(R.dimen.expandable_view_header_height);
    }

    /**
     * expanded defaults to true.
     */
    private void readStyles(final Context context, final AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableView, 0, 0);

        mExpanded = a.getBoolean(R.styleable.ExpandableView_expanded, true);
        mTitle = a.getText(R.styleable.ExpandableView_title);
        a.recycle();
    }

    private void setupView() {
        mHandle = buildHandleView();
        mHandle.setCompoundDrawablesWithIntrinsicBounds(null, null, mExpandCollapseDrawable, null);
        toggleNoAnimation();
    }

    public void toggleNoAnimation() {
        // Expanded content cannot be sized before measurement, so the change is postponed and
        // retried from onLayout; collapsing needs no height and is applied at once.
        if (mContentHeight <= 0 && mExpanded) {
            mPendingToggle = true;
        } else {
            mPendingToggle = false;
            if (mExpanded) {
                // WRAP_CONTENT, rather than the measured height, lets the content resize later on
                // its own.
                mContent.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                mExpandCollapseDrawable.setLevel(MAX_LEVEL);
            } else {
                mContent.getLayoutParams().height = 0;
                mExpandCollapseDrawable.setLevel(MAX_LEVEL / 2);
            }
            ShareBoxLogger.d(this, "level: " + mExpandCollapseDrawable.getLevel() + ";height: " + mContent.getLayoutParams().height);
            requestLayout();
        }
    }

    private UnderlineTextView buildHandleView() {
        final Resources r = getResources();

        final UnderlineTextView handleView = new UnderlineTextView(getContext());

        handleView.setText(mTitle);
        handleView.setGravity(Gravity.CENTER_VERTICAL);
        handleView.setTextColor(r.getColor(R.color.expandable_view_header_textcolor));
        handleView.setLineColor(r.getColor(R.color.expandable_view_header_linecolor));
        handleView.setLineTickness(r.getDimensionPixelSize(R.dimen.expandable_view_header_line_tickness));

        handleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.expandable_view_header_textsize));

        final LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight);

        // Index 0 places the header above the content child.
        addView(handleView, 0, params);

        return handleView;
    }

    private void registerToggler() {
        mHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                toggle();
            }
        });
    }

    private void toggle() {
        toggle(true);
    }

    /**
     * The animation runs either way; animate only decides whether the toggle listener is told the
     * new state when the animation ends.
     */
    public void toggle(boolean animate) {
        final Runnable r = !animate ? null : new Runnable() {
            @Override
            public void run() {
                mOnToggleListener.onToggle(mExpanded);
            }
        };
        if (mExpanded) {
            collapse(r);
        } else {
            expand(r);
        }
    }

    public void expand(final Runnable onDone) {
        mExpanded = true;
        startExpandCollapseAnimation(true, onDone);
    }

    public void collapse(final Runnable onDone) {
        mExpanded = false;
        startExpandCollapseAnimation(false, onDone);
    }

    private void startExpandCollapseAnimation(final boolean expand, final Runnable onDone) {
        // Starts from the content's current on-screen height, so a toggle during a running
        // animation begins where the content is; the update listener below writes each value into
        // the content's layout params.
        final ObjectAnimator heightAnim = ObjectAnimator.ofInt(this, "contentHeight", mContent.getHeight(), expand ? mContentHeight : 0);
        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int midLevel = MAX_LEVEL / 2;

            @Override
            public void onAnimationUpdate(final ValueAnimator anim) {
                final Integer value = (Integer) anim.getAnimatedValue();
                mContent.getLayoutParams().height = value;
                mContent.requestLayout();

                // Expanding moves the level from 5000 to 10000 and collapsing moves it from 0 to
                // 5000; halfway through an expand the level is 2500 + 5000 = 7500.
                int level = (int) (midLevel * anim.getAnimatedFraction()) + (expand ? midLevel : 0);
                mExpandCollapseDrawable.setLevel(level);
            }
        });
        heightAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                if (expand) {
                    // After expanding, the fixed animated height is replaced with WRAP_CONTENT so
                    // later content changes can resize the view.
                    mContent.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                    mContent.requestLayout();
                }
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
        final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mContent, "alpha", mContent.getAlpha(), expand ? 1 : 0);
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(heightAnim, alphaAnim);
        set.setDuration(200);
        set.start();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // An unspecified height mode lets the content report its full natural height even while
        // collapsed to 0, which gives expand its target.
        mContent.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        mContentHeight = mContent.getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // Applies a deferred initial state once onMeasure has set mContentHeight.
        if (mPendingToggle) {
            toggleNoAnimation();
        }
        super.onLayout(changed, l, t, r, b);
    }

    public interface OnToggleListener {
        void onToggle(boolean expanded);
    }

    /**
     * Default that keeps the listener field non-null until a caller replaces it.
     */
    private class DefaultOnToggleListener implements OnToggleListener {
        @Override
        public void onToggle(final boolean expanded) {
        }
    }
}
