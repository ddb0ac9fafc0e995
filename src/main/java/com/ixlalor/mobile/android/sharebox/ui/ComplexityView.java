/*
 * Shows a text label and a progress bar that rate how complex the text of a bound EditText is.
 * After the layout is inflated, bindEditText attaches a watcher that, on each change, asks the
 * pluggable ComplexityCalculator for a score. The watcher stores that score in complexity and
 * animates the bar toward it. Scores equal to LOW_COMPLEXITY, MEDIUM_COMPLEXITY or HIGH_COMPLEXITY
 * also swap the bar's drawable and the label text, while other scores only move the bar. The
 * calculator must be set before typing for scores to change.
 */
package com.ixlalor.mobile.android.sharebox.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.utils.ContextExtensionKt;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

public class ComplexityView extends LinearLayout {

    /**
     * Each constant serves both as a progress target and as a switch key in the text watcher.
     */
    public static final int LOW_COMPLEXITY = 33;
    public static final int MEDIUM_COMPLEXITY = 66;
    public static final int HIGH_COMPLEXITY = 100;

    private TextView textViewComplexity;
    private ProgressBar progressBarComplexity;
    /**
     * Guards against inflating the child layout a second time if onFinishInflate runs again.
     */
    private boolean mAlreadyInflated;

    /**
     * Holds the last score applied; the animation reads it as its end value, and new scores are
     * compared against it to skip redundant updates.
     */
    protected int complexity;
    private ComplexityCalculator complexityCalculator;


    public ComplexityView(Context context) {
        super(context);
    }
    public ComplexityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated) {
            mAlreadyInflated = true;
            // Passing this as root attaches the inflated label and bar directly to this layout, so
            // init must run afterwards for findViewById to find them.
            inflate(getContext(), R.layout.view_complexitybar, this);
            init();
        }
        super.onFinishInflate();
    }

    private void init() {
        textViewComplexity = (TextView) findViewById(R.id.textViewComplexity);
        progressBarComplexity = (ProgressBar) findViewById(R.id.progressBarComplexity);
        initializeTextComplexityColor();
    }

    public int getComplexity() {
        return complexity;
    }

    private void initializeTextComplexityColor() {
        // Skips the color lookup inside the layout editor preview.
        if(isInEditMode()){
            return;
        }
        int color = ContextExtensionKt.getColorCompat(getContext(), android.R.color.black);
        textViewComplexity.setTextColor(color);
    }

    public void setComplexityCalculator(ComplexityCalculator complexityCalculator) {
        this.complexityCalculator = complexityCalculator;
    }

    public void bindEditText(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text resets the score to 0 and animates the bar down, but returns before
                // the switch, so the drawable and label keep the look of the last level.
                final boolean empty = UIUtils.isEmpty(editText);
                if (empty) {
                    ComplexityView.this.complexity = 0;
                    setProgressAnimated();
                    return;
                } else if (!empty && complexityCalculator != null) {
                    int newComplexity = complexityCalculator.getComplexity(UIUtils.getText(editText));
                    // An unchanged score returns early, so the bar is not re-animated and its
                    // drawable is not rebuilt on every keystroke.
                    if (newComplexity == ComplexityView.this.complexity) {
                        return;
                    }
                    ComplexityView.this.complexity = newComplexity;
                }

                setProgressAnimated();
                // For example, a score of 66 animates the bar to 66 and selects the medium
                // drawable and label, while a score of 50 animates to 50 and leaves the look
                // untouched.
                switch (complexity) {
                    case LOW_COMPLEXITY:
                        changeProgressBarDrawable(R.drawable.view_complexitybar_low);
                        textViewComplexity.setText(R.string.LOW_COMPLEXITY);
                        break;
                    case MEDIUM_COMPLEXITY:
                        changeProgressBarDrawable(R.drawable.view_complexitybar_medium);
                        textViewComplexity.setText(R.string.MEDIUM_COMPLEXITY);
                        break;
                    case HIGH_COMPLEXITY:
                        changeProgressBarDrawable(R.drawable.view_complexitybar_hight);
                        textViewComplexity.setText(R.string.HIGH_COMPLEXITY);
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            private void setProgressAnimated() {
                // Animates the bar's progress property from its current value to the stored score,
                // so each rapid edit starts its animation from wherever the bar currently is.
                ObjectAnimator progressAnimation = ObjectAnimator.ofInt(progressBarComplexity, "progress",
                        progressBarComplexity.getProgress(), complexity);
                progressAnimation.start();
            }

            private void changeProgressBarDrawable(int drawableID) {
                final Drawable progressDrawble = getResources().getDrawable(drawableID);
                // The new drawable is given the old one's bounds so it draws at the same size
                // without waiting for a layout pass.
                Rect bounds = progressBarComplexity.getProgressDrawable().getBounds();
                progressBarComplexity.setProgressDrawable(progressDrawble);
                progressBarComplexity.getProgressDrawable().setBounds(bounds);
                progressBarComplexity.setProgressDrawable(progressDrawble);
                // nudge the progress back and forth to force a redraw
                progressBarComplexity.setProgress(progressBarComplexity.getProgress() + 1);
                progressBarComplexity.setProgress(progressBarComplexity.getProgress() - 1);
                progressBarComplexity.invalidate();
            }

        });
    }

    private class AnimatedUpdate extends AsyncTask<Integer, Integer, Void> {
        protected Void doInBackground(Integer... targetLevel) {
            int counterIncrement;
            while(progressBarComplexity.getProgress() != targetLevel[0] && !isCancelled()) {
                counterIncrement = progressBarComplexity.getProgress() > targetLevel[0] ? -1 : 1;
                publishProgress(counterIncrement);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            progressBarComplexity.incrementProgressBy(progress[0]);
        }

    }

    /**
     * Implementations score a string, and the value is used directly as the bar's progress.
     */
    public interface ComplexityCalculator {
        int getComplexity(String string);
    }
}
