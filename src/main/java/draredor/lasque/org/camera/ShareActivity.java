/*
 * Shows a screen for one image file, whose path arrives in the "url" extra, with rows that share
 * it to other apps and shortcut entries that reopen NewMainActivity. onCreate reads the "type"
 * extra and uses it twice: to pick the header title, and to reorder the five shortcut entries so
 * the matching one sits directly under the divider. initViews then wires the share rows, and each
 * row sends the same imageFile to a target app. A banner is rebuilt into adContainer on every
 * onResume, and the shared AdManager is released in onDestroy.
 */
package draredor.lasque.org.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.adloadhelper.AdManager;
import com.elnetro.adloadhelper.view.AdHolderLayout;
import com.elnetro.adloadhelper.view.AdLoadListener;
import com.elnetro.adloadhelper.view.AdSlotView;
import com.elnetro.adloadhelper.view.ads.AdBase;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;

import draredor.lasque.org.camera.utils.CameraUtils;

public class ShareActivity extends Activity implements View.OnClickListener {
    private ImageView homeButton;
    private TextView titleView;
    private View divideView;
    private LinearLayout shareFacebookLayout, shareInstagramLayout, shareTwitterLayout, shareMoreLayout;
    private RelativeLayout beautyLayout, puzzleLayout, cropLayout, gifLayout, adContainer, simplePuzzleLayout;
    private ImageView backButton;
    /**
     * Assigned in onCreate from the "url" extra before initViews runs, so the share handlers
     * always read a non-null file when clicked.
     */
    private File imageFile;
    /**
     * Holds the "type" extra; 0 to 4 each select a title and an entry order. Bundle.getInt returns
     * 0 when the key is absent, which lands in the puzzle case.
     */
    private int shareType;

    /**
     * Looked up from R.id.title, the same id that initViews later stores in titleView.
     */
    private TextView headerTitleView;

    /**
     * Holds a fresh instance after each loadAd call.
     */
    private AdSlotView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom title feature must be requested before setContentView. The setFeatureInt call
        // after setContentView then fills that title bar with the share header layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        // Callers must start this activity with extras holding "url" and "type", since the bundle
        // is read directly here.
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("url");
        shareType = bundle.getInt("type");
        // An empty or missing path finishes the activity before any layout is inflated, so none of
        // the view fields are set on that path.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            imageFile = new File(url);
            setContentView(R.layout.activity_share);
            getWindow().setFeatureInt(
                    Window.FEATURE_CUSTOM_TITLE, R.layout.share_header_layout);
            headerTitleView = (TextView) findViewById(R.id.title);
            // Type 3, and any value outside 0 to 4, falls through to the photo title.
            if (shareType == 0) {
                headerTitleView.setText(getResources().getString(R.string.share_title_puzzle));
            } else if (shareType == 1) {
                headerTitleView.setText(getResources().getString(R.string.share_title_gif));
            } else if (shareType == 4) {
                headerTitleView.setText(getResources().getString(R.string.share_title_simplepuzzle));
            } else if (shareType == 2) {
                headerTitleView.setText(getResources().getString(R.string.share_title_crop));
            } else {
                headerTitleView.setText(getResources().getString(R.string.share_title_photo));
            }
            divideView = findViewById(R.id.divide);
            beautyLayout = (RelativeLayout) findViewById(R.id.share_bueaty);
            beautyLayout.setOnClickListener(this);
            puzzleLayout = (RelativeLayout) findViewById(R.id.share_puzzle);
            puzzleLayout.setOnClickListener(this);
            cropLayout = (RelativeLayout) findViewById(R.id.share_crop);
            cropLayout.setOnClickListener(this);
            simplePuzzleLayout = (RelativeLayout) findViewById(R.id.share_simplepuzzle);
            simplePuzzleLayout.setOnClickListener(this);
            gifLayout = (RelativeLayout) findViewById(R.id.share_gif);
            gifLayout.setOnClickListener(this);
            adContainer = (RelativeLayout) findViewById(R.id.ad_container);
            // Stack the entries below the divider, starting with the one matching the share type
            if (shareType == 0) {
                // Each entry is anchored BELOW the one before it, so all five links are needed to
                // form a single column. For type 0 the order is: divider, puzzle, beauty, crop,
                // simple puzzle, gif.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)puzzleLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, divideView.getId());
                // addRule only edits the params object. Passing it back through setLayoutParams
                // makes the view lay out again with the new rule.
                puzzleLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)beautyLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, puzzleLayout.getId());
                beautyLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)cropLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, beautyLayout.getId());
                cropLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)simplePuzzleLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, cropLayout.getId());
                simplePuzzleLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)gifLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, simplePuzzleLayout.getId());
                gifLayout.setLayoutParams(lp);
            } else if (shareType == 1) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)gifLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, divideView.getId());
                gifLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)puzzleLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, gifLayout.getId());
                puzzleLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)beautyLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, puzzleLayout.getId());
                beautyLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)cropLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, beautyLayout.getId());
                cropLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)simplePuzzleLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, cropLayout.getId());
                simplePuzzleLayout.setLayoutParams(lp);
            } else if (shareType == 3) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)beautyLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, divideView.getId());
                beautyLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)puzzleLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, beautyLayout.getId());
                puzzleLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)cropLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, puzzleLayout.getId());
                cropLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)simplePuzzleLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, cropLayout.getId());
                simplePuzzleLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)gifLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, simplePuzzleLayout.getId());
                gifLayout.setLayoutParams(lp);
            } else if (shareType == 2) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)cropLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, divideView.getId());
                cropLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)beautyLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, cropLayout.getId());
                beautyLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)puzzleLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, beautyLayout.getId());
                puzzleLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)simplePuzzleLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, puzzleLayout.getId());
                simplePuzzleLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)gifLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, simplePuzzleLayout.getId());
                gifLayout.setLayoutParams(lp);
            } else if (shareType == 4) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)simplePuzzleLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, divideView.getId());
                simplePuzzleLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)cropLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, simplePuzzleLayout.getId());
                cropLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)beautyLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, cropLayout.getId());
                beautyLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)puzzleLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, beautyLayout.getId());
                puzzleLayout.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)gifLayout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, puzzleLayout.getId());
                gifLayout.setLayoutParams(lp);
            }
            // Runs only on this branch and after setContentView, because it looks up views in the
            // inflated layout.
            initViews();
            // Loads through the AdManager singleton; onDestroy later calls destroy on that same
            // instance.
            AdManager.getInstance().loadAd(this, "YOUR_SHARE_PLACEMENT_ID");
        }

    }

    /**
     * Builds a new AdSlotView and makes it the only child of adContainer, centred in it. The
     * listener callbacks are empty, so whether the ad loads or fails does not change anything on
     * this screen.
     */
    private void loadAd() {
        adView = new AdSlotView(this, new AdHolderLayout(this), "YOUR_AD_VIEW_PLACEMENT_ID", new AdLoadListener() {
            @Override
            public void onAdLoaded(AdBase view) {

            }

            @Override
            public void onAdInteracted(AdBase view) {

            }

            @Override
            public void onAdFailed(AdBase view) {

            }
        });
        // A view can have only one parent, and addView throws IllegalStateException if it already
        // has one, so it is detached first.
        if (adView.getParent() != null) {
            ((ViewGroup)adView.getParent()).removeView(adView);
        }
        // Clears the banner added on an earlier resume, so banners do not pile up each time the
        // screen returns.
        adContainer.removeAllViews();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setLayoutParams(lp);
        adContainer.addView(adView);
    }

    private void shareToFacebook(File file) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            shareIntent.setPackage("com.facebook.katana");
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getText(R.string.share_prompt), Toast.LENGTH_SHORT).show();
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Looks up the header and share views and attaches their click handlers. The share handlers
     * read imageFile only when clicked, not when they are attached.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes this screen; it starts nothing.
                finish();
            }

        });
        titleView = (TextView) findViewById(R.id.title);

        homeButton = (ImageView) findViewById(R.id.iv_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts NewMainActivity without a "type" extra, unlike the shortcut entries
                // handled in onClick.
                Intent it = new Intent(ShareActivity.this, NewMainActivity.class);
                startActivity(it);
            }
        });
        shareFacebookLayout = (LinearLayout) findViewById(R.id.share_face);
        shareFacebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFacebook(imageFile);
            }
        });
        shareInstagramLayout = (LinearLayout) findViewById(R.id.share_instagram);
        shareInstagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToInstagram(imageFile);
            }
        });
        shareTwitterLayout = (LinearLayout) findViewById(R.id.share_twitter);
        shareTwitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToTwitter(imageFile);
            }

        });
        shareMoreLayout = (LinearLayout) findViewById(R.id.share_more);
        shareMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "More" hands the file to CameraUtils instead of naming a target package, so it
                // does not depend on any one app being installed.
                CameraUtils.shareImage(ShareActivity.this, imageFile.getPath());
            }
        });
    }

    /**
     * Same flow as shareToFacebook, with a different target package.
     */
    private void shareToTwitter(File file) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            shareIntent.setPackage("com.twitter.android");
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getText(R.string.share_prompt), Toast.LENGTH_SHORT).show();
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Same flow as shareToFacebook, with a different target package.
     */
    private void shareToInstagram(File file) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            shareIntent.setPackage("com.instagram.android");
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getText(R.string.share_prompt), Toast.LENGTH_SHORT).show();
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Receives clicks only from the five shortcut entries registered with this in onCreate. Each
     * entry starts NewMainActivity with a code that matches the shareType values. For example, the
     * gif entry sends 1, the same value that puts the gif entry first.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_puzzle) {
            Intent intent = new Intent(ShareActivity.this, NewMainActivity.class);
            intent.putExtra("type", 0);
            startActivity(intent);
        } else if (v.getId() == R.id.share_gif) {
            Intent intent = new Intent(ShareActivity.this, NewMainActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (v.getId() == R.id.share_crop) {
            Intent intent = new Intent(ShareActivity.this, NewMainActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        } else if (v.getId() == R.id.share_bueaty) {
            Intent intent = new Intent(ShareActivity.this, NewMainActivity.class);
            intent.putExtra("type", 3);
            startActivity(intent);
        } else if (v.getId() == R.id.share_simplepuzzle) {
            Intent intent = new Intent(ShareActivity.this, NewMainActivity.class);
            intent.putExtra("type", 4);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AdManager instance used by the load in onCreate.
        AdManager.getInstance().destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds a new banner on every resume, including the first one after onCreate.
        loadAd();
    }
}
