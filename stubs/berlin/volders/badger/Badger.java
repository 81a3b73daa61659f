// Replaces Badger (berlin.volders.badger), which the registry does not serve: wraps a menu item's icon in a
// badge drawable.
package berlin.volders.badger;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class Badger {

    public interface Factory<T extends Drawable> {
        T createBadge(Drawable base);
    }

    private Badger() {
    }

    /** Sets a badge around the item's current icon as the item's icon and returns it. */
    public static <T extends Drawable> T sett(MenuItem item, Factory<T> factory) {
        T badge = factory.createBadge(item.getIcon());
        item.setIcon(badge);
        return badge;
    }
}
