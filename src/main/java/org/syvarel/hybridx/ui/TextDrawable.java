/*
 * Draws a piece of text as a Drawable, laid out in a single StaticLayout whose width is the text's
 * unwrapped width, so the intrinsic size follows the text. The constructor seeds size, typeface,
 * style and color from the theme's textAppearance. Every setter that changes a layout input
 * rebuilds the layout through updateLayout and invalidates. Text color comes from a ColorStateList
 * that is resolved again whenever the drawable state changes. When path is set, the text is drawn
 * along it instead and the drawable reports no intrinsic size.
 */
package org.syvarel.hybridx.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextDrawable extends Drawable {
    private static final int[] TEXT_APPEARANCE_ATTRS =
        new int[]{android.R.attr.textAppearance};

    /**
     * getIndex on the resulting TypedArray yields positions in this array, so the switch below
     * tests 0 to 3 rather than attribute ids. Reordering these entries means changing those cases
     * too.
     */
    private static final int[] TEXT_ATTRS = new int[] {
        android.R.attr.textSize,     // 0
        android.R.attr.typeface,     // 1
        android.R.attr.textStyle,    // 2
        android.R.attr.textColor,    // 3
    };

    private Rect  bounds;
    private Path  path;
    private Resources resources;
    private TextPaint paint;
    private StaticLayout layout;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private ColorStateList   colorStateList;
    private CharSequence     text = "";

    public TextDrawable(Context context) {
        this.resources = context.getResources();

        bounds = new Rect();
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = resources.getDisplayMetrics().density;
        paint.setDither(true);

        TypedArray ta = context.getTheme().obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
        // -1 when the theme sets no textAppearance, in which case the defaults below are kept.
        int rid = ta.getResourceId(0, -1);    // android.R.attr.textAppearance
        ta.recycle();

        TypedArray appearance = null;
        if (rid != -1) {
            appearance = context.obtainStyledAttributes(rid, TEXT_ATTRS);
        }

        ColorStateList tcslist = null;
        // Defaults: 15 raw pixels, with -1 marking typeface and style as unset.
        int tsize   = 15;
        int ttype   = -1;
        int tstyle  = -1;
        int indexes = -1;

        if (appearance != null) {
            indexes = appearance.getIndexCount();
            for (int i = 0; i < indexes; i++) {
                int attr = appearance.getIndex(i);
                switch (attr) {
                case 0: { // android.R.attr.textSize
                    tsize = appearance.getDimensionPixelSize(attr, tsize);
                    break;
                }
                case 1: { // android.R.attr.typeface
                    ttype = appearance.getInt(attr, ttype);
                    break;
                }
                case 2: { // android.R.attr.textStyle
                    tstyle = appearance.getInt(attr, tstyle);
                    break;
                }
                case 3: { // android.R.attr.textColor
                    tcslist = appearance.getColorStateList(attr);
                }
                }
            }
            appearance.recycle();
        }

        if (tcslist == null) {
            tcslist   = ColorStateList.valueOf(0xFF000000);
        }

        setTextColorList(tcslist);
        setTextSizePx(tsize);

        Typeface newTypeface = null;
        // Maps the typeface enum as 1 sans, 2 serif, 3 monospace. A value of -1 or any other value
        // leaves null, which applyStyle passes to the paint as the default face.
        switch (ttype) {
        case 1: { // sans
            newTypeface = Typeface.SANS_SERIF;
            break;
        }
        case 2: { // serif
            newTypeface = Typeface.SERIF;
            break;
        }
        case 3: { // monospace
            newTypeface = Typeface.MONOSPACE;
            break;
        }
        }

        applyStyle(newTypeface, tstyle);
        // This forced rebuild is needed because the setters above skip updateLayout when a value
        // is unchanged, and draw would fail on a null layout without it.
        updateLayout();
    }

    public void setText(CharSequence newText) {
        text = newText != null ? newText : "";
        updateLayout();
    }

    @Override
    public int getIntrinsicHeight() {
        // -1 is the Drawable convention for no intrinsic size. It is returned while bounds is
        // empty, as it is when a path is set.
        return bounds.isEmpty() ? -1 : bounds.bottom - bounds.top;
    }

    @Override
    public int getIntrinsicWidth() {
        return bounds.isEmpty() ? -1 : bounds.right - bounds.left;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect  bouds = getBounds();
        int count = canvas.save();
        // Layout and path are drawn at the origin, so the canvas is moved to the drawable's bounds
        // here and restored afterwards.
        canvas.translate(bouds.left, bouds.top);
        if (path == null) {
            layout.draw(canvas);
        } else {
            canvas.drawTextOnPath(text.toString(), path, 0.0f, 0.0f, paint);
        }
        canvas.restoreToCount(count);
    }

    @Override
    public boolean isStateful() {
        return colorStateList.isStateful();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Overwrites the size computed by updateLayout, so intrinsic width and height report the
        // assigned bounds until the layout is next rebuilt.
        this.bounds.set(bounds);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // True only when the resolved color changed, which tells the caller a redraw is needed.
        return updateColorForState(stateSet);
    }

    @Override
    public void setAlpha(int alpha) {
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (paint.getColorFilter() != cf) {
            paint.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Converts to pixels first; for example 14 in TypedValue.COMPLEX_UNIT_SP at a scaled density
     * of 2 gives 28 px.
     */
    public void setTextSize(int unit, float size) {
        final float pxsize = TypedValue.applyDimension(
            unit, size, resources.getDisplayMetrics());
        setTextSizePx(pxsize);
    }

    private void setTextSizePx(float pxsize) {
        if (pxsize != paint.getTextSize()) {
            paint.setTextSize(pxsize);
            updateLayout();
        }
    }

    public void setAlignment(Layout.Alignment alignment) {
        if (this.alignment != alignment) {
            this.alignment = alignment;
            updateLayout();
        }
    }

    public void setTypeface(Typeface typeface) {
        if (paint.getTypeface() != typeface) {
            paint.setTypeface(typeface);
            updateLayout();
        }
    }

    /**
     * With a positive style, any requested bits the resulting typeface lacks are synthesized.
     * Asking for BOLD|ITALIC (3) from a face that is only BOLD (1) gives 3 & ~1 = 2, so italic is
     * faked with a -0.25 skew. A null typeface fakes every requested bit. A zero or negative style
     * clears both fakes.
     */
    public void applyStyle(Typeface typeface, int style) {
        if (style > 0) {
            if (typeface == null) {
                typeface = Typeface.defaultFromStyle(style);
            } else {
                typeface = Typeface.create(typeface, style);
            }
            setTypeface(typeface);

            int derivedStyle = style & (
                typeface != null ? ~typeface.getStyle() : style);
            boolean fakeBold   = (derivedStyle & Typeface.BOLD)   != 0;
            boolean fakeItalic = (derivedStyle & Typeface.ITALIC) != 0;
            paint.setFakeBoldText(fakeBold);
            paint.setTextSkewX(fakeItalic ? -0.25f : 0.0f);
        } else {
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0.0f);
            setTypeface(typeface);
        }
    }

    public void setTextColor(final int color) {
        setTextColorList(ColorStateList.valueOf(color));
    }

    public void setTextColorList(ColorStateList newlist) {
        colorStateList = newlist;
        updateColorForState(getState());
    }

    private void updateLayout() {
        if (path != null) {
            layout = null;
            bounds.setEmpty();
        } else {
            // The desired width is the unwrapped width of the text. Rounding up, for example 52.3
            // to 53, keeps StaticLayout from wrapping the last glyph onto a new line.
            double width = Layout.getDesiredWidth(text, paint);
            layout = new StaticLayout(
                text, paint, (int)Math.ceil(width), alignment, 1.0f, 0.0f, false);
            bounds.set(0, 0, layout.getWidth(), layout.getHeight());
        }
        invalidateSelf();
    }

    private boolean updateColorForState(int[] stateSet) {
        // -1, opaque white, is used only when no entry in the list matches the state.
        int color = colorStateList.getColorForState(stateSet, -1);
        if (paint.getColor() != color) {
            paint.setColor(color);
            return true;
        } else {
            return false;
        }
    }
}
