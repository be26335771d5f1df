// Stand-in for the TuSDK photo SDK's ComponentActType: component kinds for usage statistics.
package org.lasque.tusdk.modules.components;

public enum ComponentActType {
    sdkSimpleCamera
}
