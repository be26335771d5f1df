/*
 * Lets the user pick one of four quality keys: "general", "ordinary", "hd" and "fullhd". Each
 * row's click listener stores its key through SettingsPrefs.setQuality and calls
 * updateQualityIcons, which shows only that row's icon. Opening the screen marks the stored key
 * the same way. A click on the row that is already chosen writes nothing.
 */
package draredor.lasque.org.camera.folder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.utils.SettingsPrefs;

public class QualityFragment  extends Fragment
{
    /**
     * Clickable rows, one per quality key.
     */
    private LinearLayout generalLayout, ordinaryLayout, hdLayout, fullHdLayout;
    /**
     * Selection marks, one per row; for a known key exactly one is visible.
     */
    private ImageView    generalIcon,   ordinaryIcon,   hdIcon,   fullHdIcon;


    /**
     * Shows the icon for newQuality and hides the other three. A string matching none of the four
     * keys leaves every icon as it was, and a null argument throws on the equals call.
     */
    private void updateQualityIcons(String newQuality)
    {
        if(newQuality.equals("general"))
        {
            generalIcon.setVisibility(View.VISIBLE);
            ordinaryIcon.setVisibility(View.GONE);
            hdIcon.setVisibility(View.GONE);
            fullHdIcon.setVisibility(View.GONE);
        }
        else if(newQuality.equals("ordinary"))
        {
            generalIcon.setVisibility(View.GONE);
            ordinaryIcon.setVisibility(View.VISIBLE);
            hdIcon.setVisibility(View.GONE);
            fullHdIcon.setVisibility(View.GONE);
        }
        else if(newQuality.equals("hd"))
        {
            generalIcon.setVisibility(View.GONE);
            ordinaryIcon.setVisibility(View.GONE);
            hdIcon.setVisibility(View.VISIBLE);
            fullHdIcon.setVisibility(View.GONE);
        }
        else if(newQuality.equals("fullhd"))
        {
            generalIcon.setVisibility(View.GONE);
            ordinaryIcon.setVisibility(View.GONE);
            hdIcon.setVisibility(View.GONE);
            fullHdIcon.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_quality, container, false);


        generalLayout = (LinearLayout)view.findViewById(R.id.general);
        generalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares with the stored key at click time; clicking the row already chosen
                // writes nothing and leaves the icons alone.
                if(!SettingsPrefs.getQuality().equals("general"))
                {
                    SettingsPrefs.setQuality("general");
                    updateQualityIcons("general");
                }
            }
        });


        // The other three rows repeat this pattern with their own key. Each key string must match
        // one that updateQualityIcons tests, or the icons won't follow the choice.
        ordinaryLayout = (LinearLayout)view.findViewById(R.id.ordinary);
        ordinaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!SettingsPrefs.getQuality().equals("ordinary"))
                {
                    SettingsPrefs.setQuality("ordinary");
                    updateQualityIcons("ordinary");
                }

            }
        });

        hdLayout = (LinearLayout)view.findViewById(R.id.hd);
        hdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!SettingsPrefs.getQuality().equals("hd"))
                {
                    SettingsPrefs.setQuality("hd");
                    updateQualityIcons("hd");
                }
            }
        });

        fullHdLayout = (LinearLayout)view.findViewById(R.id.fullhd);

        fullHdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!SettingsPrefs.getQuality().equals("fullhd"))
                {
                    SettingsPrefs.setQuality("fullhd");
                    updateQualityIcons("fullhd");
                }
            }
        });

        // The icons are bound after the listeners but before any click can happen, so
        // updateQualityIcons never sees null fields; the saved choice is marked once they are.
        generalIcon = (ImageView)view.findViewById(R.id.iv_general);
        ordinaryIcon = (ImageView)view.findViewById(R.id.iv_ordinary);
        hdIcon = (ImageView)view.findViewById(R.id.iv_hd);
        fullHdIcon = (ImageView)view.findViewById(R.id.iv_fullhd);
        // If the stored key is none of the four, all icons keep the visibility the layout gave
        // them.
        updateQualityIcons(SettingsPrefs.getQuality());



        return view;
    }
}
