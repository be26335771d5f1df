/*
 * Shows a list of notices. onCreate loads them as strings from notice.json through
 * CameraUtils.loadContentList, and NoticeAdapter binds each string to a row of the list view. A
 * row's time label shows the moment the row was bound, formatted to the minute, not a time taken
 * from the notice.
 */
package draredor.lasque.org.camera.folder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.utils.CameraUtils;

public class NoticeFragment extends Fragment {

    /**
     * Filled in onCreate, before onCreateView attaches the adapter that reads it.
     */
    private ArrayList<String> noticeItems;
    private ListView  notices;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        noticeItems = CameraUtils.loadContentList(getContext(), "notice.json");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notice, container, false);

        notices = (ListView)view.findViewById(R.id.notice_listview);
        notices.setAdapter(new NoticeAdapter());
        return view;
    }


    /**
     * Row count and row text both come from noticeItems; getItem and getItemId return only the
     * position.
     */
    private class NoticeAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return noticeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row is inflated and its three text views are cached in a ViewHolder stored as its
         * tag. A recycled row gets its holder back from the tag, so findViewById runs only once
         * per row view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = new ViewHolder();

            if(convertView == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.notice_item,parent,false);

                holder.contentText = (TextView)convertView.findViewById(R.id.content);
                holder.timeText = (TextView)convertView.findViewById(R.id.time);
                holder.actionText=(TextView)convertView.findViewById(R.id.viewitnow);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.contentText.setText(noticeItems.get(position));

            // The time is computed on every bind, so a row scrolled away and back can show a later
            // minute, e.g. 10:59 and then 11:00.
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String str = formatter.format(curDate);
            holder.timeText.setText(str);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            return convertView;
        }

        /**
         * Holds one row's views and lives as that row's tag.
         */
        class ViewHolder {
            TextView contentText;
            TextView timeText;
            TextView actionText;

        }

    }


}
