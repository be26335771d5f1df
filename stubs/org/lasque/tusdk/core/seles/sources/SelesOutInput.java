// Stand-in for the TuSDK photo SDK's SelesOutInput, the GPU filter stage type the camera listener names.
package org.lasque.tusdk.core.seles.sources;

public interface SelesOutInput {
}
