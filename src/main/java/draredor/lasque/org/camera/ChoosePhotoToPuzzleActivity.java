/*
 * Lets the user build a selection of photos for a puzzle and passes the readable ones to the next
 * screen. The grid starts with recent photos from MediaStoreLoader. Picking an album from the
 * sliding album panel replaces the grid content with that album's photos. PuzzleSelectAdapter owns
 * the selection, and onSelectionChanged refreshes the counter, the next button's look and the
 * preview strip, whose items read that same selection directly. The visibility of the title view
 * serves as the open flag of the album panel, and the open, close and back paths all toggle it
 * together with allPhotosView.
 */
package draredor.lasque.org.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.elnetro.adloadhelper.view.AdHolderLayout;
import com.elnetro.adloadhelper.view.AdLoadListener;
import com.elnetro.adloadhelper.view.AdSlotView;
import com.elnetro.adloadhelper.view.ads.AdBase;

import java.util.ArrayList;
import java.util.LinkedList;

import draredor.lasque.org.camera.adapter.AlbumAdapter;
import draredor.lasque.org.camera.adapter.PuzzleSelectAdapter;
import draredor.lasque.org.camera.entity.AlbumBean;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;
import draredor.lasque.org.camera.interfaces.OnPhotosLoadedListener;
import draredor.lasque.org.camera.interfaces.SelectionListener;
import draredor.lasque.org.camera.utils.ImageLoader;
import draredor.lasque.org.camera.utils.MediaStoreLoader;

/**
 * Lets the user pick photos from recent images or an album and starts PuzzleActivity when type is
 * 0, otherwise NewPuzzleActivity. The footer shows the running count and a horizontal preview
 * of the picks.
 */
public class ChoosePhotoToPuzzleActivity extends Activity implements OnClickListener,SelectionListener{
	
	private GridView photoGrid;
	private LinearLayout footer;
	private LinearLayout promptAction;
	private TextView promptText;
	private TextView nextButton;
	private RecyclerView previewRecycler;
	private PreviewAdapter previewAdapter;
	private PuzzleSelectAdapter photoAdapter;
	private TextView title;
	private RelativeLayout backLayout;
	private LinearLayout allPhotosView;
	private RelativeLayout albumFolder;
	private ListView albumListView;
	private TranslateAnimation showAnimation;
	private TranslateAnimation hideAnimation;
	private AlbumAdapter albumAdapter;
	private TextView selectNumber;
	private RelativeLayout adContainer;
	private AdSlotView adView;
	private int type = 0;//0代表普通拼图 1代表简约拼图
	
	/**
	 * Draws the horizontal preview strip and keeps no list of its own: its count and items are
	 * read from photoAdapter.selected, so it must be notified after every selection change, as
	 * onSelectionChanged and the delete button do.
	 */
	private class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder>{
		
		private LayoutInflater inflater;
		
		public PreviewAdapter(){
			inflater = LayoutInflater.from(ChoosePhotoToPuzzleActivity.this);
		}

		@Override
		public PreviewViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return createItemView(parent, viewType);
		}

		@Override
		public void onBindViewHolder(PreviewViewHolder holder, int position) {
			bindItemView(holder, position);
		}

		@Override
		public int getItemCount() {
			return photoAdapter.selected.size();
		}
		
		public PreviewViewHolder createItemView(ViewGroup parent,int viewType){
			View view = inflater.inflate(R.layout.puzzle_recyclerview_adapter_item,parent,false);
			return new PreviewViewHolder(view);
		}
		
		public void bindItemView(PreviewViewHolder holder,int position){
			// The selection is copied into an ArrayList so it can be indexed, so position n maps
			// to the n-th selected photo in selection order.
			final SelectPhotoEntity entity= new ArrayList<SelectPhotoEntity>(photoAdapter.selected).get(position);
			SelectPhotoEntity shown = (SelectPhotoEntity) holder.itemView.getTag();
			// only reload the thumbnail when the recycled view showed another photo
			if(shown == null || !shown.path.equals(entity.path)){
				new ImageLoader(ChoosePhotoToPuzzleActivity.this).display(entity.path, holder.thumbnail, 100, false, true,true);
				holder.itemView.setTag(entity);
			}
			// The listener is set again on every bind, so the delete button removes the entity the
			// view shows now, even after the view is recycled.
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// After the removal, the counter, the next button background and the strip are
					// refreshed here directly; when no picks are left, the button gets the
					// unclick_next_drawable background.
					photoAdapter.removeSelected(entity);
					selectNumber.setText(photoAdapter.selected.size() + "");
					if(photoAdapter.selected.size() >0){
						nextButton.setBackgroundResource(R.drawable.next_drawable);
					}else{
						nextButton.setBackgroundResource(R.drawable.unclick_next_drawable);
					}
					notifyDataSetChanged();
				}
			});
		}
		
		public class PreviewViewHolder extends RecyclerView.ViewHolder{
			
			public ImageView thumbnail;
			public ImageView deleteButton;
			
			public PreviewViewHolder(View view){
				super(view);
				thumbnail = (ImageView) view.findViewById(R.id.recycler_adapter_item_imageview);
				deleteButton = (ImageView) view.findViewById(R.id.item_delete);
			}
		}
		
	}

	@Override
	public void onSelectionChanged(LinkedList<SelectPhotoEntity> selected) {
		// previewAdapter stays null until initViews creates it, hence the null check before
		// notifying it.
		selectNumber.setText(selected.size() +"");
		if(selected.size()>0){
			nextButton.setBackgroundResource(R.drawable.next_drawable);
		}else{
			nextButton.setBackgroundResource(R.drawable.unclick_next_drawable);
		}
		if(previewAdapter != null){
			previewAdapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// close the album list first if it is open
		if(title.getVisibility() == View.VISIBLE){
			// Undoes what the allPhotosView click did: the title is hidden, the folder button is
			// shown, and the album panel slides up and is set to gone.
			title.setVisibility(View.GONE);
			allPhotosView.setVisibility(View.VISIBLE);
			albumFolder.startAnimation(hideAnimation);
			albumFolder.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only paths that BitmapFactory can decode are forwarded, and each check decodes the whole
		// image. If none decode, for example two picks whose files were removed, no activity
		// starts.
		ArrayList<String> paths = new ArrayList<String>();

		for(int i = 0;i<photoAdapter.selected.size();i++){
			SelectPhotoEntity entity = photoAdapter.selected.get(i);
			if(BitmapFactory.decodeFile(entity.path)!=null){
				paths.add(entity.path);
			}
		}
		if(paths.size()>0){
			// type 0 opens PuzzleActivity and any other value opens NewPuzzleActivity; both
			// receive the path list under the extra key SelectPhotoEntity.
			if(type == 0){
				Intent intent = new Intent(ChoosePhotoToPuzzleActivity.this, PuzzleActivity.class);
				intent.putExtra("SelectPhotoEntity", paths);
				startActivity(intent);
			}else{
				Intent intent = new Intent(ChoosePhotoToPuzzleActivity.this, NewPuzzleActivity.class);
				intent.putExtra("SelectPhotoEntity", paths);
				startActivity(intent);
			}
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, and setFeatureInt for the
		// custom title must run after setContentView, so these calls keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		// type is read before initViews because the prompt text and every setMaxSelected call
		// depend on it.
		type = getIntent().getIntExtra("type", 0);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_choosephototopuzzle);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.puzzle_choose_header_layout);
		allPhotosView = (LinearLayout) findViewById(R.id.allphotos);
		allPhotosView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				title.setVisibility(View.VISIBLE);
				allPhotosView.setVisibility(View.GONE);
				albumFolder.startAnimation(showAnimation);
				albumFolder.setVisibility(View.VISIBLE);
			}
		});
		title = (TextView) findViewById(R.id.title);
		backLayout = (RelativeLayout) findViewById(R.id.custom_theme_rl);
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter is created empty before the loaders start, because their callbacks write
		// into it.
		photoAdapter = new PuzzleSelectAdapter(this,new ArrayList<SelectPhotoEntity>());
		MediaStoreLoader.loadRecentPhotos(this,new OnPhotosLoadedListener() {
			
			@Override
			public void onPhotosLoaded(ArrayList<SelectPhotoEntity> list) {
				// A null or empty recent list leaves the grid as it is.
				if(list == null || list.size() == 0){
					return;
				}
				// The list is refilled in place, so the grid keeps the same adapter.
				// setMaxSelected is applied again with type after each fill.
				photoAdapter.entities.clear();
				photoAdapter.entities.addAll(list);
				photoAdapter.setMaxSelected(type);
				photoAdapter.notifyDataSetChanged();
			}
		});
		// The albums fill the list inside albumFolder, and the item click handler in initViews
		// indexes this same list by position.
		albumAdapter = new AlbumAdapter(this);
		MediaStoreLoader.loadAlbums(this,new AlbumBean.AlbumsLoadCallback() {
			
			@Override
			public void onAlbumsLoaded(ArrayList<AlbumBean> albums) {
				albumAdapter.albums.clear();
				albumAdapter.albums.addAll(albums);
				albumAdapter.notifyDataSetChanged();
			}
		});
		initViews();
		// hideAnimation moves the panel up from its place by its own full height, and
		// showAnimation moves it from one height above down into place, each over 200 ms.
		hideAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
        		Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f);
        hideAnimation.setDuration(200);
        showAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
        		Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f);
        showAnimation.setDuration(200);
        // adContainer is looked up here, and loadAd first runs in onResume, which comes after
        // onCreate.
        adContainer = (RelativeLayout) findViewById(R.id.ad_container);
	}
	
	private void loadAd(){
		// A new ad view is built on every resume and placed alone in adContainer, full width and
		// centred; removeAllViews drops the view added on the previous resume.
		adView = new AdSlotView(this, new AdHolderLayout(this), "YOUR_AD_VIEW_PLACEMENT_ID", new AdLoadListener() {

			@Override
			public void onAdLoaded(AdBase adBase) {

			}

			@Override
			public void onAdInteracted(AdBase adBase) {

			}

			@Override
			public void onAdFailed(AdBase adBase) {
			}
		});
		if(adView.getParent()!=null){
			((ViewGroup)adView.getParent()).removeView(adView);
		}
		adContainer.removeAllViews();
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		adView.setLayoutParams(layout);
		adContainer.addView(adView);
	}
	
	private void initViews(){
		photoGrid = (GridView) findViewById(R.id.choose_photo_gridview);
		photoGrid.setAdapter(photoAdapter);
		footer = (LinearLayout) findViewById(R.id.choose_photo_footer);
		// The footer and next button scale with screen width: at 1080 px wide the footer is 360 px
		// tall and the button is 288 by 72 px.
		int height = CameraApplication.getInstance().getScreenWidth()/3;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footer.setLayoutParams(params);
		promptAction = (LinearLayout) findViewById(R.id.prompt_action);
		promptText = (TextView) promptAction.findViewById(R.id.prompt);
		if(type == 0){
			promptText.setText(getResources().getString(R.string.select_photos_prompt));
		}else{
			promptText.setText(getResources().getString(R.string.select_9photos_prompt));
		}
		LinearLayout.LayoutParams promptParams = new LinearLayout.LayoutParams(height*4/5, height/5);
		nextButton = (TextView) promptAction.findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		nextButton.setLayoutParams(promptParams);
		previewRecycler = (RecyclerView) findViewById(R.id.previewphoto_recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		previewRecycler.setLayoutManager(layoutManager);
		previewAdapter = new PreviewAdapter();
		previewRecycler.setAdapter(previewAdapter);
		selectNumber = (TextView) findViewById(R.id.selectnumber);
		albumFolder = (RelativeLayout) findViewById(R.id.albumfolder);
		albumListView = (ListView) findViewById(R.id.album_listview);
		albumListView.setAdapter(albumAdapter);
		// Choosing an album starts loading its photos. Only when they arrive does the callback
		// rename the folder button, close the panel and refill the grid, which is why position is
		// captured as final.
		albumListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				MediaStoreLoader.loadAlbumPhotosFiltered(ChoosePhotoToPuzzleActivity.this, albumAdapter.albums.get(position),
						new AlbumBean.PhotosLoadCallback() {
							
							@Override
							public void onPhotosLoaded(ArrayList<SelectPhotoEntity> photos) {
								TextView folderName = (TextView) allPhotosView.findViewById(R.id.foldername);
								folderName.setText(albumAdapter.albums.get(position).folderName);
								title.setVisibility(View.GONE);
								allPhotosView.setVisibility(View.VISIBLE);
								photoAdapter.entities.clear();
								photoAdapter.entities.addAll(photos);
								photoAdapter.setMaxSelected(type);
								photoAdapter.notifyDataSetChanged();
								albumFolder.startAnimation(hideAnimation);
						        albumFolder.setVisibility(View.GONE);
							}
						});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadAd();
	}
}
