// Stand-in for the TuSDK photo SDK's usage statistics: records nothing, sends nothing.
package org.lasque.tusdk.core.secret;

import org.lasque.tusdk.modules.components.ComponentActType;

public class StatisticsManger {

    public static void appendComponent(ComponentActType type) {
    }
}
