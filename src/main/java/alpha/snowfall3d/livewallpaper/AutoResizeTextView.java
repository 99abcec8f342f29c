package alpha.snowfall3d.livewallpaper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
    private interface SizeTester {
        /**
         * Checks whether the text laid out at the given size fits within the given bounds.
         *
         * @param textSize the text size to test
         * @param bounds   the space available for the text
         * @return -1 if the text fits, 1 if it does not
         */
        int fits(int textSize, RectF bounds);
    }

    private RectF textRect = new RectF();
    private TextPaint textPaint;

    // Line spacing multiplier.
    private float lineSpacingMult = 1.0f;

    // Extra line spacing added to each line.
    private float lineSpacingExtra = 0.0f;

    // Default minimum textsize.
    private float minTextSize = 10f;

    // Maximum number of lines, -1 when unlimited.
    private int maxLines;

    private float baseTextSize;

    // Set once init() has run, so resizing is skipped during construction
    private boolean initialized;

    private RectF scratchRect;

    // Width available for laying out the text
    private int layoutWidth;

    // Found text sizes, keyed by text length
    private SparseIntArray measureCache;

    private boolean cacheEnabled = true;

    /**
     * Single-line text is measured as one line of font spacing by its width. Multi-line text is
     * laid out at layoutWidth and rejected outright above maxLines. Only -1 or 1 is returned.
     */
    private final SizeTester sizeTester = new SizeTester() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public int fits(int textSize, final RectF availableSpace) {
            textPaint.setTextSize(textSize);
            String text = getText().toString();
            boolean singleline = getMaxLines() == 1;
            if (singleline) {
                textRect.bottom = textPaint.getFontSpacing();
                textRect.right = textPaint.measureText(text);
            } else {
                StaticLayout layout = new StaticLayout(text, textPaint, layoutWidth,
                        Layout.Alignment.ALIGN_NORMAL, lineSpacingMult, lineSpacingExtra, true);

                // Too many lines never fits
                if ((getMaxLines() != -1) && (layout.getLineCount() > getMaxLines())) { return 1; }
                textRect.bottom = layout.getHeight();

                // The widest line gives the width of the text
                int maxWidth = -1;
                for (int i = 0; i < layout.getLineCount(); i++) {
                    if (maxWidth < layout.getLineWidth(i)) {
                        maxWidth = (int) layout.getLineWidth(i);
                    }
                }
                textRect.right = maxWidth;
            }

            // availableSpace starts at the origin, so textRect must too for contains() to compare
            // sizes only.
            textRect.offsetTo(0, 0);
            if (availableSpace.contains(textRect)) { return -1; }
            else { return 1; }
        }
    };

    public AutoResizeTextView(Context context, AttributeSet attrs) { super(context, attrs); init(); }
    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); init(); }

    private void resizeText(String text) {
        // TextView's constructor calls setText before this class's fields and init() are set up,
        // so nothing can be measured yet.
        if (!initialized) { return; }
        int startSize = (int) minTextSize;
        // Compound padding includes any drawables as well as padding.
        int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        layoutWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

        scratchRect.right = layoutWidth;
        scratchRect.bottom = heightLimit;

        // This calls super.setTextSize so that the overrides below do not overwrite baseTextSize
        // or clear the cache. Sizes are tried from minTextSize up to baseTextSize - 1; for
        // example, 10 and 40 search 10 to 39.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, cachedSearchSize(startSize, (int) baseTextSize, sizeTester, scratchRect));
    }

    /**
     * Binary search for the text size that fits the available space.
     *
     * @param low The lowest size to try.
     * @param high The upper bound of the search (exclusive).
     * @param sTester The tester that checks whether a size fits.
     * @param availableSpace The space available for the text.
     * @return The size found by the search.
     */
    private static int binarySearchSize(int low, int high, SizeTester sTester, RectF availableSpace) {
        // high is exclusive, so the top candidate is high - 1.
        int lastBest = low, lo = low, hi = high - 1;

        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int midValCmp = sTester.fits(mid, availableSpace);

            if (midValCmp < 0) { lastBest = lo; lo = mid + 1; }
            else if (midValCmp > 0) { hi = mid - 1; lastBest = hi; }
            else { return mid; }
        }
        return lastBest;
    }

    /**
     * Searches for a fitting text size, using the cache keyed by text length when it is enabled.
     *
     * @param low The lowest size to try.
     * @param high The upper bound of the search.
     * @param sTester The tester that checks whether a size fits.
     * @param availableSpace The space available for the text.
     * @return The text size to use.
     */
    private int cachedSearchSize(int low, int high, SizeTester sTester, RectF availableSpace) {
        if (!cacheEnabled) { return binarySearchSize(low, high, sTester, availableSpace); }
        String text = getText().toString();
        // Texts of equal length share a cached size whatever their content or width.
        int key = (text == null) ? 0 : text.length();
        // SparseIntArray returns 0 for a missing key, so a stored size of 0 is searched again on
        // every call.
        int size = measureCache.get(key);
        if (size != 0) { return size; }
        size = binarySearchSize(low, high, sTester, availableSpace);
        measureCache.put(key, size);
        return size;
    }

    private void init() {
        textPaint = new TextPaint(getPaint());
        baseTextSize = getTextSize();
        scratchRect = new RectF();

        measureCache = new SparseIntArray();

        // No line limit set yet
        if (maxLines == 0) {
            maxLines = -1;
        }

        initialized = true;
    }

    private void resizeCurrentText() {
        resizeText(getText().toString());
    }

    /**
     * -1 means unlimited, which the size tester relies on.
     */
    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached sizes depend on the bounds, so they are dropped whenever the size changes.
        measureCache.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            resizeCurrentText();
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        resizeCurrentText();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMult = mult;
        lineSpacingExtra = add;
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        maxLines = lines;
        resizeCurrentText();
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
        resizeCurrentText();
    }

    /**
     * Sets the minimum text size of the AutoResizeTextView.
     *
     * @param minTextSize The minimum text size.
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        resizeCurrentText();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        resizeCurrentText();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        maxLines = singleLine ? 1 : -1;
        resizeCurrentText();
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        super.setText(text, type);
        resizeText(text.toString());
    }

    @Override
    public void setTextSize(float size) {
        // The size is in sp, as for TextView; converted to the pixels that resizeText applies.
        baseTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        measureCache.clear();
        resizeCurrentText();
    }

    @Override
    public void setTextSize(int unit, float size) {
        Context c = getContext();
        // Fall back to the system resources when there is no context.
        Resources r = Resources.getSystem();

        if (c != null) {
            r = c.getResources();
        }

        // Converted to pixels because resizeText applies sizes with COMPLEX_UNIT_PX.
        baseTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        measureCache.clear();
        resizeCurrentText();
    }
}
