// Stand-in for the TuSDK photo SDK's camera filter view: a bar lists the filter codes; a tap reports
// a TypeFilter item to the delegate, a second tap on the selected code reports it with isSelectedSave
// true. A tap outside the bar hides the view.
package org.lasque.tusdk.impl.components.camera;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lasque.tusdk.core.seles.tusdk.FilterOption;
import org.lasque.tusdk.modules.view.widget.filter.GroupFilterItem;

public class TuCameraFilterView extends FrameLayout {

    public interface TuCameraFilterViewDelegate {
        boolean onGroupFilterSelected(TuCameraFilterView view, GroupFilterItem item, boolean isSelectedSave);

        void onGroupFilterShowStateChanged(TuCameraFilterView view, boolean isShow);

        void onGroupFilterShowStateWillChanged(TuCameraFilterView view, boolean willShow);
    }

    private static final String[] FILTER_CODES = {"Normal", "SkinNature", "Cheerful"};
    private final LinearLayout bar;
    private TuCameraFilterViewDelegate delegate;
    private String selectedCode;

    public TuCameraFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new LinearLayout(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(v -> changeShowState(false));
    }

    /** The stand-in needs no activity. */
    public void setActivity(Activity activity) {
    }

    public void setDelegate(TuCameraFilterViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void setDefaultShowState(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    /** There are no thumbnails: the codes are always shown as text. */
    public void setDisplaySubtitles(boolean display) {
    }

    public View getGroupFilterBar() {
        return bar;
    }

    public void loadFilters() {
        bar.removeAllViews();
        for (String code : FILTER_CODES) {
            TextView item = new TextView(getContext());
            item.setText(code);
            item.setPadding(24, 24, 24, 24);
            item.setOnClickListener(v -> select(code));
            bar.addView(item);
        }
    }

    public void showGroupView() {
        changeShowState(true);
    }

    private void select(String code) {
        GroupFilterItem item = new GroupFilterItem();
        item.type = GroupFilterItem.GroupFilterItemType.TypeFilter;
        item.filterOption = new FilterOption();
        item.filterOption.code = code;
        if (delegate.onGroupFilterSelected(this, item, code.equals(selectedCode))) selectedCode = code;
    }

    private void changeShowState(boolean show) {
        delegate.onGroupFilterShowStateWillChanged(this, show);
        setVisibility(show ? VISIBLE : GONE);
        delegate.onGroupFilterShowStateChanged(this, show);
    }
}
