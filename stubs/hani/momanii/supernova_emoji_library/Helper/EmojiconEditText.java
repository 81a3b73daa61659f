// Replaces EmojiconEditText of the SuperNova emoji library (hani.momanii.supernova_emoji_library), which the
// registry does not serve: a plain EditText; Android draws the emoji characters itself.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
