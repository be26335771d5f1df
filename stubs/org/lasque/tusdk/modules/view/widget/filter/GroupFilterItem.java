// Stand-in for the TuSDK photo SDK's GroupFilterItem: one entry of the camera filter view.
package org.lasque.tusdk.modules.view.widget.filter;

import org.lasque.tusdk.core.seles.tusdk.FilterOption;

public class GroupFilterItem {

    public enum GroupFilterItemType { TypeFilter }

    public GroupFilterItemType type;
    public FilterOption filterOption;
}
