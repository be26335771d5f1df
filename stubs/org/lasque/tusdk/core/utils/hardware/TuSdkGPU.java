// Stand-in for the TuSDK photo SDK's TuSdkGPU: there is no GPU here, so the type reports a common
// maximum texture side of 2048.
package org.lasque.tusdk.core.utils.hardware;

public class TuSdkGPU {

    public static GpuType getGpuType() {
        return new GpuType();
    }

    public static class GpuType {
        /** Largest image side the renderer takes. */
        public int getSize() {
            return 2048;
        }
    }
}
