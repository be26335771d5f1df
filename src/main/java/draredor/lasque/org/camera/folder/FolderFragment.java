/*
 * Lets the user browse folders on external storage, choose which one is saved as the file path in
 * SettingsPrefs, and create a new folder inside the one being viewed. onCreate reads the saved
 * path and fills FolderAdapter before any view exists, and onCreateView then binds the prompt
 * panel, the folder list and the new-folder button. setCurrentPath changes the shown folder by
 * updating the label and reloading the adapter; it and showPrompt touch views, so onCreateView
 * must have run first. Tapping a row descends into that folder, and tapping its icon saves that
 * folder as the chosen path.
 */
package draredor.lasque.org.camera.folder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.SettingsSigleActivity;
import draredor.lasque.org.camera.utils.CameraUtils;
import draredor.lasque.org.camera.utils.SettingsPrefs;

public class FolderFragment extends Fragment {

    /**
     * Folder whose subfolders are listed. It is null until onCreate copies the saved path in, and
     * child paths are built by appending "/" and a name.
     */
    public String currentPath = null;
    private TextView pathView;
    private Button settingButton;
    private LinearLayout promptLayout;
    private RelativeLayout folderLayout;

    private ListView folderList;
    private FolderAdapter adapter;
    private TextView currentPathView;
    private TextView newFolderButton;
    private AlertDialog newFolderDialog;
    private EditText nameInput;


    public FolderFragment() {
    }

    /**
     * Switches back to the prompt panel, showing the saved path and hiding the folder browser; the
     * two layouts are toggled so only one is visible.
     */
    public void showPrompt(){
        pathView.setText(SettingsPrefs.getFilePath());
        promptLayout.setVisibility(View.VISIBLE);
        folderLayout.setVisibility(View.GONE);
    }

    /**
     * Refills the adapter's own list in place and then notifies it, so the ListView keeps the same
     * adapter instance.
     */
    public void setCurrentPath(String path){
        currentPath=path;
        currentPathView.setText(currentPath);
        adapter.folderNames.clear();
        adapter.folderNames.addAll(listSubfolders(currentPath));
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns only the names, not full paths, of subfolders of path. The list is empty when
     * external storage is not mounted or when listFiles returns null, as for a missing or
     * unreadable path. Names starting with "." or "com." are skipped; for example, DCIM,
     * .thumbnails, com.app and notes.txt yield just [DCIM]. The order is whatever listFiles gives,
     * unsorted.
     */
    public ArrayList<String> listSubfolders(String path) {
        File startfile = new File(path);
        ArrayList<String> folders = new ArrayList<>();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // 返回一个字pathname代表的路径下的文件和文件夹
            File[] files = startfile.listFiles();
            if (files != null) {
                // 将文件转成文件夹列表
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    // 如果是文件夹并不是以一个点开头的文件
                    if (file.isDirectory() && !file.getName().startsWith(".")
                            && !file.getName().startsWith("com.")) {
                        folders.add(file.getName());
                    }
                }
            }
        }
        return folders;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPath = SettingsPrefs.getFilePath();
        // The adapter is built and filled here, before onCreateView, so it already holds the saved
        // folder's subfolders when the list is attached.
        adapter = new FolderAdapter();
        adapter.folderNames.clear();
        adapter.folderNames.addAll(listSubfolders(currentPath));
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route, container,false);
        promptLayout = (LinearLayout) view.findViewById(R.id.prompt);
        pathView = (TextView) view.findViewById(R.id.path);
        settingButton = (Button) view.findViewById(R.id.settingtopath);

        // Opens the browser at the saved path, hides the prompt and flags the host activity as
        // browsing; the cast requires the host to be SettingsSigleActivity.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentPath(SettingsPrefs.getFilePath());
                promptLayout.setVisibility(View.GONE);
                folderLayout.setVisibility(View.VISIBLE);
                ((SettingsSigleActivity) getActivity()).isBrowsing=true;
            }
        });

        pathView.setText(currentPath);
        folderLayout = (RelativeLayout) view.findViewById(R.id.folderlayout);
        folderList = (ListView) view.findViewById(R.id.folders);

        // A 70dp footer, added with isSelectable false so taps on it do nothing. It is added
        // before setAdapter, which older ListView versions require.
        View footerView = inflater.inflate(R.layout.listview_footer_view, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                CameraUtils.dipToPx(getContext(), 70));
        footerView .setLayoutParams(params);
        folderList.addFooterView(footerView, null, false);


        folderList.setAdapter(adapter);
        currentPathView = (TextView) view.findViewById(R.id.current_route);
        currentPathView.setText(currentPath);
        newFolderButton = (TextView) view.findViewById(R.id.newfolder);
        newFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The EditText and the dialog are built once and reused across clicks; only the
                // input text is reset to the prompt string each time. Any exception while building
                // or showing them is caught and dropped.
                try {
                    if (nameInput == null) {
                        nameInput = new EditText(getContext());
                    }
                    nameInput.setText(getContext().getResources().getString(R.string.editextview_prompt));
                    if (newFolderDialog == null) {
                        newFolderDialog = new AlertDialog.Builder(
                                getContext())
                                .setTitle(getContext().getResources().getText(R.string.newfolderprompt))
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setView(nameInput)
                                .setPositiveButton(getContext().getResources().getText(R.string.sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String newFolder = nameInput.getText()
                                                .toString();
                                        // Nothing happens when the text is empty or still the
                                        // untouched prompt string. A name like "a/b" makes mkdirs
                                        // create nested folders under currentPath.
                                        if (!TextUtils.isEmpty(newFolder)
                                                && !newFolder
                                                .equals(getContext().getString(R.string.editextview_prompt))) {
                                            File newFolderFile = new File(currentPath,
                                                    newFolder);
                                            // An existing name shows the folder-exists toast
                                            // instead. After mkdirs, the list is reloaded through
                                            // setCurrentPath so the new folder appears.
                                            if (!newFolderFile.exists()) {
                                                newFolderFile.mkdirs();
                                                setCurrentPath(currentPath);
                                            } else {
                                                Toast.makeText(getContext(), getContext()
                                                                .getResources().getString(R.string.folder_exist),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton(getContext().getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (newFolderDialog != null) {
                                            if (newFolderDialog.isShowing()) {
                                                newFolderDialog.dismiss();
                                            }

                                        }
                                    }
                                }).create();
                    }
                    newFolderDialog.show();
                } catch (Exception e) {
                }
            }
        });

        return view;
    }


    /**
     * Serves the folder names of currentPath to the ListView; each row shows a name and an icon
     * marking whether it is the saved folder.
     */
    private  class FolderAdapter extends BaseAdapter {
        public ArrayList<String> folderNames = new ArrayList<>();

        class ViewHolder{
            TextView nameView;
            ImageView selectIcon;
        }

        public int getCount() {
            return folderNames.size();
        }

        /**
         * Returns the position itself, not the folder name, so callers must read folderNames to
         * get the name.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the ViewHolder tag, so the icon image is set again on every
         * call. Both listeners are replaced each time so that they capture the current position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.list_file_item, parent,false);
                holder.nameView = (TextView) convertView.findViewById(R.id.foldername);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.folderselect);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(folderNames.get(position));

            // A row counts as selected when the saved path equals currentPath + "/" + name as
            // strings; for example, currentPath /sdcard, name DCIM and saved path /sdcard/DCIM
            // give folder_select.
            if (SettingsPrefs.getFilePath().equals(currentPath + "/"
                    + folderNames.get(position))) {
                holder.selectIcon.setImageResource(R.drawable.folder_select);
            } else {
                holder.selectIcon.setImageResource(R.drawable.folder_unselect);
            }

            holder.selectIcon.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("null")
                @Override
                public void onClick(View v) {
                    File file = new File(SettingsPrefs.getFilePath());
                    // Compares the whole saved path, so a folder with the same name under a
                    // different parent can still be chosen.
                    if (!file.equals(new File(currentPath, folderNames.get(position)))) {
                        // Stores the path in the same currentPath + "/" + name form that the icon
                        // check compares against, then redraws the rows so the select mark moves
                        // to this one.
                        SettingsPrefs.setFilePath(currentPath + "/"
                                + folderNames.get(position));
                        adapter.notifyDataSetChanged();
                    }

                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row body descends into the folder; for example, /sdcard then
                    // DCIM shows /sdcard/DCIM and its subfolders.
                    setCurrentPath(currentPath + "/"
                            + folderNames.get(position));
                }
            });

            return convertView;
        }

    }

}
