// Stand-in for the TuSDK photo SDK's CameraConfigs: camera facing and flash modes.
package org.lasque.tusdk.core.utils.hardware;

public class CameraConfigs {

    public enum CameraFacing { Front, Back }

    public enum CameraFlash { Off, Auto, On }
}
