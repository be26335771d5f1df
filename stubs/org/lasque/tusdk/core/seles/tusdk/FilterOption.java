// Stand-in for the TuSDK photo SDK's FilterOption: a filter named by its code.
package org.lasque.tusdk.core.seles.tusdk;

public class FilterOption {
    public String code;
}
