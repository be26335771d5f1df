// Stand-in for the TuSDK photo SDK's TuSdkViewHelper: its click listener that forwards each click
// to onSafeClick.
package org.lasque.tusdk.core.view;

import android.view.View;

public class TuSdkViewHelper {

    public abstract static class OnSafeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onSafeClick(v);
        }

        public abstract void onSafeClick(View v);
    }
}
