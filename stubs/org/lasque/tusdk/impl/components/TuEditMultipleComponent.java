// Stand-in for the TuSDK photo SDK's multiple-step photo editor: showComponent runs the skin and
// sharpness step classes set (their views and hooks, no pixels changed) and finishes through the
// delegate with the image it was given.
package org.lasque.tusdk.impl.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuEditMultipleComponent {

    /** The options of one editor step, as set. */
    public static class Option {
        private Class<? extends TuFragment> componentClazz;
        private boolean enableFilterConfig, saveToAlbum, saveToTemp;

        public void setComponentClazz(Class<? extends TuFragment> clazz) {
            componentClazz = clazz;
        }

        public void setEnableFilterConfig(boolean enable) {
            enableFilterConfig = enable;
        }

        public void setSaveToAlbum(boolean save) {
            saveToAlbum = save;
        }

        public void setSaveToTemp(boolean save) {
            saveToTemp = save;
        }
    }

    private final Activity activity;
    private final TuSdkComponent.TuSdkComponentDelegate delegate;
    private final Option skin = new Option(), sharpness = new Option(), filter = new Option(), multiple = new Option();
    private Bitmap image;

    public TuEditMultipleComponent(Activity activity, TuSdkComponent.TuSdkComponentDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    public TuEditMultipleComponent componentOption() {
        return this;
    }

    public Option editSkinOption() {
        return skin;
    }

    public Option editSharpnessOption() {
        return sharpness;
    }

    public Option editFilterOption() {
        return filter;
    }

    public Option editMultipleOption() {
        return multiple;
    }

    public TuEditMultipleComponent setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    /** Nothing stays open in the stand-in, so there is nothing to dismiss. */
    public TuEditMultipleComponent setAutoDismissWhenCompleted(boolean autoDismiss) {
        return this;
    }

    public void showComponent() {
        TuFragment last = null;
        for (Option step : new Option[]{skin, sharpness}) {
            if (step.componentClazz == null) continue;
            try {
                last = step.componentClazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            last.onCreateView(LayoutInflater.from(activity), null, null);
        }
        TuSdkResult result = new TuSdkResult();
        result.image = image;
        delegate.onComponentFinished(result, null, last);
    }
}
