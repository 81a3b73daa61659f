// Replaces CabCallback of the contextual action bar library (in.arjsna.cab), which the registry does not serve.
package in.arjsna.cab;

import android.view.Menu;
import android.view.MenuItem;

public interface CabCallback {
    boolean onCreateCab(ContextualActionBar cab, Menu menu);

    boolean onCabItemClicked(MenuItem item);

    boolean onDestroyCab(ContextualActionBar cab);
}
