// Replaces BadgeShape of Badger (berlin.volders.badger), which the registry does not serve: where a badge
// sits on its icon and how big it is.
package berlin.volders.badger;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;

public class BadgeShape {

    private final float mScale;
    private final int mGravity;

    private BadgeShape(float scale, int gravity) {
        mScale = scale;
        mGravity = gravity;
    }

    /** A circle whose diameter is scale times the icon's smaller side, placed in the icon by gravity. */
    public static BadgeShape circle(float scale, int gravity) {
        return new BadgeShape(scale, gravity);
    }

    /** Fills outRect with the badge's square within the icon bounds. */
    void place(Rect bounds, Rect outRect) {
        int size = (int) (Math.min(bounds.width(), bounds.height()) * mScale);
        Gravity.apply(mGravity, size, size, bounds, outRect, 0);
    }

    void draw(Canvas canvas, Rect rect, Paint paint) {
        canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), rect.width() / 2f, paint);
    }
}
