/*
 * Sets a view's visibility and starts an animation resource on it.
 */
package draredor.lasque.org.camera.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationHelper {

    public static void startViewAnimation(View view, final Context context, final int animation,int visibility){
        // Cancels any running animation first, so the new one starts from its own beginning.
        view.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(context, animation);
        view.setVisibility(visibility);
        view.startAnimation(anim);
    }
}
