/*
 * Loads an animation resource by id through AnimationUtils, which builds whatever single animation
 * or set the XML describes.
 */
package cc.speedin.tv.major2.view.SweetAlert;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads the dialogs' enter and exit animations (a {@code <set>} root gives an AnimationSet).
 */
public class OptAnimationLoader {

    public static Animation loadAnimation(Context context, int id) {
        return AnimationUtils.loadAnimation(context, id);
    }
}
