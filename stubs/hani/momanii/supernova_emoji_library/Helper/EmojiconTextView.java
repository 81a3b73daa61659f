// Replaces EmojiconTextView of the SuperNova emoji library (hani.momanii.supernova_emoji_library), which the
// registry does not serve: a plain TextView; Android draws the emoji characters itself.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
