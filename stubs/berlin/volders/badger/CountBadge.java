// Replaces CountBadge of Badger (berlin.volders.badger), which the registry does not serve: a Drawable that
// draws the base icon and, while the count is above 0, a badge shape with the count on it.
package berlin.volders.badger;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the base icon first, then, when the count is positive, a badge that BadgeShape places and
 * paints, with the count centred on it. The text size follows the badge height, and counts above
 * 99 read "99+". Bounds, alpha and colour filter go to the base icon, and alpha also goes to both
 * paints. The Factory gives Badger a new badge for each icon it wraps.
 */
public class CountBadge extends Drawable {

    private final Drawable mBase;
    private final BadgeShape mShape;
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBadgeRect = new Rect();
    private int mCount;

    CountBadge(Drawable base, BadgeShape shape, int badgeColor, int textColor) {
        mBase = base;
        mShape = shape;
        mBadgePaint.setColor(badgeColor);
        mTextPaint.setColor(textColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBase != null) {
            mBase.draw(canvas);
        }
        if (mCount <= 0) {
            return;
        }
        mShape.place(getBounds(), mBadgeRect);
        mShape.draw(canvas, mBadgeRect, mBadgePaint);
        String text = mCount > 99 ? "99+" : String.valueOf(mCount);
        mTextPaint.setTextSize(mBadgeRect.height() * (text.length() > 2 ? 0.45f : 0.65f));
        float y = mBadgeRect.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(text, mBadgeRect.exactCenterX(), y, mTextPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (mBase != null) {
            mBase.setBounds(bounds);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mBase != null ? mBase.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mBase != null ? mBase.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        if (mBase != null) {
            mBase.setAlpha(alpha);
        }
        mBadgePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (mBase != null) {
            mBase.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Makes CountBadges of one shape and colours around a menu item's icon. */
    public static class Factory implements Badger.Factory<CountBadge> {
        private final BadgeShape mShape;
        private final int mBadgeColor;
        private final int mTextColor;

        public Factory(BadgeShape shape, int badgeColor, int textColor) {
            mShape = shape;
            mBadgeColor = badgeColor;
            mTextColor = textColor;
        }

        @Override
        public CountBadge createBadge(Drawable base) {
            return new CountBadge(base, mShape, mBadgeColor, mTextColor);
        }
    }
}
