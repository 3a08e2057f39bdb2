/*
 * Shows find-class search results on a Google map, either as one marker per unique location or as
 * clusters of nearby locations, with the mode chosen once at attach from the
 * progressive-enhancement experience level. New results arrive through onContentLoaded, which
 * rebuilds the class-type icons, the summary text, the clusters and the markers, then animates the
 * camera to fit every location. In clustered mode the camera-change listener is swapped between a
 * one-shot initial listener, a register listener and one shared clustering listener. After each
 * camera move the clustering listener recomputes clusters and hands the old and new clusters to
 * ClusterTransitionsView, which animates between them before the real markers are redrawn. Marker
 * taps look up their ClusterPoint by marker id: clusters expand or zoom, and single locations
 * recenter so the popup dialog fits, while gestures stay disabled during animations until
 * resetUiSettings restores them.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.slidingmenu.lib.SlidingMenu;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.ZumbaCommerceApplication;
import com.meldetor.commerce.android.activity.BaseFragmentActivity;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.PartyLocateResponse;
import com.meldetor.commerce.android.api.PartyTypeResponse;
import com.meldetor.commerce.android.data.CollatedParties;
import com.meldetor.commerce.android.fragment.findclass.clustering.ClusterPoint;
import com.meldetor.commerce.android.fragment.findclass.clustering.ClusterTransition;
import com.meldetor.commerce.android.fragment.findclass.clustering.ClusterTransitionsView;
import com.meldetor.commerce.android.fragment.findclass.clustering.ClustersBuilder;
import com.meldetor.commerce.android.fragment.findclass.clustering.InputPoint;
import com.meldetor.commerce.android.fragment.findclass.clustering.MapWrapperLayout;
import com.meldetor.commerce.android.utility.ImageHelper;
import com.meldetor.commerce.android.utility.LocationHelper;
import com.meldetor.commerce.android.utility.ProgressiveEnhancementHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Serves as host for the listener and callback helper objects that are constructed with this, and
 * as the map's marker-click listener and the transition view's bitmap source and listener.
 */
public class FindClassMapFragment extends BaseFindClassContentFragment
									implements InitialOnCameraChangeListener.Host,
												ClusteringOnCameraChangeListener.Host,
												RegisterClusteringOnCameraChangeListener.Host,
												ClusteringCancelableCallback.Host,
												GoogleMap.OnMarkerClickListener,
												ClusterTransitionsView.MarkerBitmapHost,
												ClusterTransitionsView.OnClusterTransitionsListener,
												MarkerCenteringCancelableCallback.Host,
												MapPopupDialogFragment.Host {
	

	private final String TAG = FindClassMapFragment.class.getSimpleName();
	
	/**
	 * Simple adds one default marker per unique location; Clustered groups locations by on-screen
	 * distance, draws custom bitmaps and animates cluster changes.
	 */
	public enum MarkerStrategy {
		Simple,
		Clustered;
	}

	/**
	 * Padding in pixels around fitted bounds, read once from a dimension resource when the class
	 * loads.
	 */
	private static final int ANIMATION_BOUNDS_PADDING = ZumbaCommerceApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.find_class_map_animation_bounds_padding);
	
	/**
	 * Milliseconds: the long duration fits new results, the short one is for cluster expansion,
	 * zoom and marker centering.
	 */
	private static final int ANIMATION_DURATION_LONG = 800;
	private static final int ANIMATION_DURATION_SHORT = 400;
	
	/**
	 * Assigned only when null in onAttach, so the strategy survives detach and reattach.
	 */
	private MarkerStrategy markerStrategy;
	
	private static final String TAG_SUPPORT_MAP_FRAGMENT = "support map fragment tag";
	private GoogleMap map;
	
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	
	/**
	 * Held for the whole of buildClusters so currentClusters and clusterTransitions come from one
	 * consistent pass.
	 */
	private final Object clusteringLock = new Object();
	/**
	 * One shared instance, so each install on the map or on MapWrapperLayout uses the same object.
	 */
	private final ClusteringOnCameraChangeListener clusteringOnCameraChangeListener = new ClusteringOnCameraChangeListener(this);
	
	/**
	 * Result of the latest buildClusters; in clustered mode it seeds the next ClustersBuilder and
	 * ClusterTransition.Builder, so nulling it starts a pass with no previous clusters.
	 */
	private ArrayList<ClusterPoint> currentClusters;
	
	private MarkerViewHolder markerViewHolder;
	
	private ClusterTransitionsView clusterTransitionsView;
	/**
	 * Non-empty transitions make updateClustersAndTransition animate instead of redrawing
	 * directly; cleared when an animation ends, is canceled or the view is destroyed.
	 */
	private ArrayList<ClusterTransition> clusterTransitions;
	private Handler handler = new Handler();
	
	private HashMap<String, Integer> classTypeIcons;
	/**
	 * Marker id to the ClusterPoint it shows, filled by addMarker; null or empty tells drawMarkers
	 * that markers must be added, and clearMarkers nulls it.
	 */
	private HashMap<String, ClusterPoint> clusterPointsByMarkerId;
	
	/**
	 * Only tested for null: once a camera position has been saved, initializeUi no longer installs
	 * the initial listener, so resuming keeps the camera where it was.
	 */
	private CameraPosition mCurrentCameraPosition = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.fragment_find_class_map, null);
				
		markerViewHolder = new MarkerViewHolder(view);
		
		// The map fragment is added only on a fresh creation and only if no fragment with the tag
		// exists; after a restore the child fragment manager brings the tagged fragment back
		// itself.
		if (savedInstanceState == null) {
			FragmentManager fm = getChildFragmentManager();
			if (fm != null) {
				Fragment fragment = fm.findFragmentByTag(TAG_SUPPORT_MAP_FRAGMENT);
				if (fragment == null) {
					fm.beginTransaction()
							.replace(R.id.map_wrapper, new SupportMapFragment(), TAG_SUPPORT_MAP_FRAGMENT)
							.commit();
				}
			}
		}
		
		if (isMarkerStrategyClustered()) {
			MapWrapperLayout mwl = (MapWrapperLayout)view.findViewById(R.id.map_wrapper);
			if (mwl != null) {
				mwl.setClusteringOnCameraChangeListener(clusteringOnCameraChangeListener);
			}
		}
		
		// The map can still be null here if the child fragment has not created it yet; onResume
		// calls this again.
		setupMapIfNeeded();
		
		// Sets the sliding menu's touch mode above to none, so swipes on this content do not open
		// the menu.
		getFindClassFragment().getHostInterface().setSlidingMenuTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		
		return view;
	}
	
	private SupportMapFragment getSupportMapFragment() {
		FragmentManager fm = getChildFragmentManager();
		return (fm != null) 
					? (SupportMapFragment) fm.findFragmentByTag(TAG_SUPPORT_MAP_FRAGMENT)
					: null;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Rebuilds the options menu so this fragment's list action is inflated.
		getBaseFragmentActivity().supportInvalidateOptionsMenu();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (map != null) {
			
			// Keeps the camera position and, in clustered mode, reinstalls the shared listener in
			// case a one-shot or null listener was active.
			mCurrentCameraPosition = map.getCameraPosition();
			
			if (isMarkerStrategyClustered()) {
				map.setOnCameraChangeListener(clusteringOnCameraChangeListener);
			}
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (map != null) {
			mCurrentCameraPosition = map.getCameraPosition();
		}
	}
	
	/**
	 * Obtains the map lazily; the marker-click listener is set only when the map is first
	 * obtained, while resetUiSettings runs on every call.
	 */
	private void setupMapIfNeeded() {

	    if (map == null) {
	    	
	    	SupportMapFragment supportMapFragment = getSupportMapFragment();
	    	if (supportMapFragment != null) {
		    	map = supportMapFragment.getMap();
		        if (map != null) {		
		        	map.setOnMarkerClickListener(this);			
		        }
	    	} 
	    	
	    }
	    
	    resetUiSettings();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		setupMapIfNeeded();
		
		// Runs after resetUiSettings, so an initial listener installed here replaces the
		// clustering listener reset just set.
		initializeUi();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_find_class_map, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// The list action hides the keyboard, collapses the search view and switches to the list;
		// without the parent fragment the item goes to super.
		if (item.getItemId() == R.id.actionbar_list) {
			FindClassFragment findClassFragment = getFindClassFragment();
			if (findClassFragment != null) {
				BaseFragmentActivity baseFragmentActivity = findClassFragment.getBaseFragmentActivity();
				if (baseFragmentActivity != null) {
					baseFragmentActivity.hideKeyboard();
				}
				findClassFragment.collapseSearchActionView();
				findClassFragment.showList();
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if (markerStrategy == null) {
			// Enhanced experience gives Clustered; any other experience gives Simple.
			markerStrategy = ProgressiveEnhancementHelper.getExperience(activity) == ProgressiveEnhancementHelper.Experience.Enhanced ? MarkerStrategy.Clustered : MarkerStrategy.Simple;
		}
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

		// When this fragment is being removed rather than only detached, its child map fragment is
		// removed too.
		if (isRemoving()) {
			SupportMapFragment mapFragment = getSupportMapFragment();
			if (mapFragment != null) {
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.remove(mapFragment);
				transaction.commit();
			}
		}
	}

	@Override
	public void onContentLoaded() {
		
		PartyLocateResponse plr = getPartyLocateResponse();
		if (plr != null) {
			// Results without collated locations leave the current map untouched.
			if (plr.hasCollatedPartiesByLatLng()) {
			
				buildClassTypeIcons();
				
				showResultsSummary();
				
				// Clearing the clusters first makes buildClusters start without previous clusters,
				// so new results produce no cluster transitions.
				currentClusters = null;
				buildClusters();
				
				// drawMarkers adds markers only when the id table is null or empty, so old markers
				// are cleared first.
				clearMarkers();
				drawMarkers();
				animateToNewResults();
			}
		}
	}
	
	private void buildClassTypeIcons() { 
		FindClassFragment findClassFragment = getFindClassFragment();	
		if (findClassFragment != null) {
			PartyTypeResponse partyTypeResponse = findClassFragment.getPartyTypeResponse();
			if (partyTypeResponse != null) {
				PartyTypeResponse.PartyType[] partyTypes = partyTypeResponse.getPartyTypes();
				classTypeIcons = BasePartyClassMapAdapter.getClassTypeIcons(partyTypes);
			}
		} 		
	}
	
	/**
	 * Requires the view; rebuilds icons and summary, and when nothing was clustered and no camera
	 * was saved, waits for the first camera change to fit the results.
	 */
	private void initializeUi() {
		if (getView() != null) {
			
			buildClassTypeIcons();		
			showResultsSummary();
			
			if (map != null) {
				if ((currentClusters == null) && (mCurrentCameraPosition == null)) {
					map.setOnCameraChangeListener(new InitialOnCameraChangeListener(this));
				}
			}
		}
	}
	
	private void showResultsSummary() {
		View view = getView();
		Activity activity = getActivity();
		PartyLocateResponse partyLocateResponse = getPartyLocateResponse();
		if (view != null && activity != null && partyLocateResponse != null) {
			TextView resultsSummaryTextView = (TextView) view.findViewById(R.id.results_summary);
			resultsSummaryTextView.setText(partyLocateResponse.getSummary(activity));
		}
	}
	
	/**
	 * Jumps without animation: the listener is removed first so the jump does not start
	 * clustering, then clustered mode installs the register listener, whose callback installs the
	 * shared one.
	 */
	private void centerMapOverResults() {

		PartyLocateResponse plr = getPartyLocateResponse();
		View view = getView();
		if (map != null && view != null && plr != null) {
			
			LatLngBounds.Builder builder = new LatLngBounds.Builder();

				Set<LatLng> partyLatLngs = plr.getUniqueLocations();
			// LatLngBounds.Builder.build() throws when nothing was included, so no location
			// leaves the camera where it is.
			if(partyLatLngs != null && !partyLatLngs.isEmpty()) {
				for(LatLng coord : partyLatLngs) {
					builder.include(coord);
				}
				map.setOnCameraChangeListener(null);
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), ANIMATION_BOUNDS_PADDING));
				if (isMarkerStrategyClustered()) {
					map.setOnCameraChangeListener(new RegisterClusteringOnCameraChangeListener(this));
				}
			}
		}
		
	}

	private void animateToNewResults() {
		PartyLocateResponse plr = getPartyLocateResponse();
		View view = getView();
		if (map != null && view != null && plr != null) {
			
			View mapWrapper = view.findViewById(R.id.map_wrapper);
			// newLatLngBounds with padding needs a laid-out map; with zero width or height the
			// camera update fails, so this returns without moving.
			if (mapWrapper != null && (mapWrapper.getWidth() == 0 || mapWrapper.getHeight() == 0)) {
				Log.e(TAG, "Map has not laid out yet");
				return;
			}
			
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			Set<LatLng> partyLatLngs = plr.getUniqueLocations();
			if(partyLatLngs != null) {
				for(LatLng coord : partyLatLngs) {
					builder.include(coord);
				}

				// Gestures stay off during the animation in clustered mode; its callback then
				// reclusters on finish or redraws on cancel, while Simple mode passes no callback.
				disableMapInputUiSettings();	
				
				ClusteringCancelableCallback clusteringRegCancelableCallback = isMarkerStrategyClustered() ? new ClusteringCancelableCallback(this) : null;
				map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), ANIMATION_BOUNDS_PADDING), ANIMATION_DURATION_LONG, clusteringRegCancelableCallback);
			}	
		}
	}
	
	/**
	 * Adds markers only when the id table is null or empty, so repeated calls do not duplicate
	 * markers; callers that need a redraw call clearMarkers first.
	 */
	void drawMarkers() {
		PartyLocateResponse plr = getPartyLocateResponse();
		if (plr != null && plr.hasCollatedPartiesByLatLng()
				&& map != null) {	
			
			if (currentClusters == null) {
				buildClusters();
			}
			
			LatLngBounds.Builder latLngBoundsBuilder = null;
			if ((clusterPointsByMarkerId == null) || ((clusterPointsByMarkerId != null) && (clusterPointsByMarkerId.size() == 0))) {	
				clusterPointsByMarkerId = new HashMap<String, ClusterPoint>();				
				
				if (currentClusters != null) {
					for (ClusterPoint clusterPoint : currentClusters) {
						addMarker(clusterPoint, latLngBoundsBuilder);
					}				
				}
			}
			
			FindClassFragment findClassFragment = getFindClassFragment();
			if (findClassFragment != null) {
				findClassFragment.hideCoverViewHack();
			}
		}		
	}
	
	/**
	 * Adds one marker for the cluster, records it by id and, when a bounds builder is passed,
	 * extends it with the position.
	 */
	private void addMarker(ClusterPoint clusterPoint, LatLngBounds.Builder latLngBoundsBuilder) {
		if (clusterPoint != null && map != null && markerViewHolder != null) {
			LatLng position = clusterPoint.getLatLng();
			if (position != null) { 
				
				MarkerOptions options = new MarkerOptions();
				
				// Clusters of more than one point get the cluster bitmap and single points the
				// count bitmap, each anchored at top centre; Simple mode keeps the default marker.
				if (isMarkerStrategyClustered()) {
					
					Bitmap icon = null;		
					if (clusterPoint.size() > 1) {			
						icon = getBitmapForClusterMarker(clusterPoint);
					} else {
						icon = getBitmapForSingleMarker(clusterPoint);
					}
					
					if (icon != null) {
						options.icon(BitmapDescriptorFactory.fromBitmap(icon));
						options.anchor(0.5f, 0f);
					}
				}
				
				options.position(position);
				
				Marker marker = map.addMarker(options);
				markers.add(marker);
				
				if (clusterPointsByMarkerId == null) {		
					clusterPointsByMarkerId = new HashMap<String, ClusterPoint>();				
				}		
				clusterPointsByMarkerId.put(marker.getId(), clusterPoint);
				
				if (latLngBoundsBuilder != null) { 
					latLngBoundsBuilder.include(position);
				}
			}
		}
	}

	/**
	 * Renders the count marker from a hidden TextView: the checkin style if any class at the
	 * location allows checkin, else the normal style, with the class sum as text, e.g. a sum of 3
	 * shows "3".
	 */
	private Bitmap getBitmapForSingleMarker(ClusterPoint clusterPoint) {
		
		Bitmap bitmap = null;
		
		if (markerViewHolder != null && clusterPoint != null) {
			CollatedParties collatedParties = (CollatedParties) clusterPoint.getPointsInCluster().get(0).getTag();
			TextView textView = (collatedParties.hasClassWithCheckinAllowed())
										? markerViewHolder.singleCheckin
										: markerViewHolder.singleNormal;	
			                
			// Automatic caching is turned off and the cache rebuilt by hand, so the bitmap
			// reflects the text just set for this marker.
			if (textView.isDrawingCacheEnabled()) {
				textView.setDrawingCacheEnabled(false);
			}
			
			String text = String.valueOf(collatedParties.getClassSum());
			textView.setText(text);
			textView.destroyDrawingCache();
			textView.buildDrawingCache();
			bitmap = textView.getDrawingCache();
		}
		
		return bitmap;
	}
	
	/**
	 * Every cluster shares the same view and no count is drawn, so its cached bitmap is reused as
	 * is.
	 */
	private Bitmap getBitmapForClusterMarker(ClusterPoint clusterPoint) {
		
		Bitmap bitmap = null;		
		if (markerViewHolder != null && clusterPoint != null) {
			View clusterView = markerViewHolder.cluster;
			
			if (!clusterView.isDrawingCacheEnabled()) {
				clusterView.setDrawingCacheEnabled(true);
			}
			
			bitmap = clusterView.getDrawingCache();
		}
		
		return bitmap;
	}

	/**
	 * Removes tracked markers, clears the map and nulls the id table so the next drawMarkers adds
	 * every cluster again.
	 */
	private void clearMarkers() {
		if (map != null) {
			for (Marker marker : markers) {
				marker.remove();
			}
			markers.clear();
			map.clear();
			clusterPointsByMarkerId = null;
		}
	}

	/**
	 * Handles a single-location tap: if the camera target is more than 1 metre from the target
	 * that leaves room for the popup, the camera is animated first and the popup follows from the
	 * centering callback; otherwise the popup shows at once.
	 */
	private void showPopup(Marker marker, ClusterPoint clusterPoint) {
		
		if (map != null && marker != null && clusterPoint != null) {
			if (clusterPoint.size() == 1) {
				CollatedParties singleLocationCollatedParties = (CollatedParties) clusterPoint.getPointsInCluster().get(0).getTag();
				final ArrayList<Party> partiesAtMarker = singleLocationCollatedParties.getParties();

				if (partiesAtMarker != null) {
					LatLng newTarget = getNewTargetForMarkerAnimation(partiesAtMarker);

					Location currentLoc = LocationHelper.getLocationForLatLng(getMap().getCameraPosition().target, 
							"current");
					Location newLoc = LocationHelper.getLocationForLatLng(newTarget, "new");

					if(currentLoc.distanceTo(newLoc) > 1) {
						animateMapSoMarkerIsVisibleBelowPopup(partiesAtMarker, newTarget);
					} else {
						showMarkerPopupFragment(partiesAtMarker);
					}

				}
				else {
					Log.e(TAG, "failed to show popup for marker. see http://code.google.com/p/gmaps-api-issues/issues/detail?id=4650");
				}
			}
			else {
				Log.e(TAG, "in showPopup(), clusterPoint.size() != 1");
			}
		}
		else {
			Log.e(TAG, "in ShowPopup(), map, marker, or clusterPoint were null");
		}
	}

	/**
	 * Portrait fits all points of the cluster with gestures off and reclustering on finish;
	 * landscape zooms one level in on the cluster centre, e.g. zoom 12 to 13, with no callback.
	 */
	private void showCluster(Marker marker, ClusterPoint clusterPoint) {
		if (map != null && marker != null && clusterPoint != null) {
			if (clusterPoint.size() > 1) {	

				if (ImageHelper.isPortrait(getActivity())) {
					// Expand and Center on cluster
					LatLngBounds.Builder builder = new LatLngBounds.Builder();

					for (InputPoint point : clusterPoint.getPointsInCluster()) {
						builder.include(point.getLatLng());
					}

					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), ANIMATION_BOUNDS_PADDING);
					// Removing the listener keeps the clustering listener from reacting while the
					// animation runs; the callback reclusters at its end.
					map.setOnCameraChangeListener(null);				
					disableMapInputUiSettings();			
					map.animateCamera(cu, ANIMATION_DURATION_SHORT, new ClusteringCancelableCallback(this));

				} else {
					// Zoom in on marker
					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(clusterPoint.getLatLng(), map.getCameraPosition().zoom + 1f);
					map.animateCamera(cu, ANIMATION_DURATION_SHORT, null);
				}

			} else {
				Log.e(TAG, "in showCluster(), clusterPoint.size() <= 1");
			}
		} else {
			Log.e(TAG, "in showCluster(), map, marker, or clusterPoint were null");
		}
	}
	
	/**
	 * Passes the parties and the class-type icon map as serializable arguments; the icon map is
	 * null if party types never loaded.
	 */
	void showMarkerPopupFragment(final ArrayList<Party> partiesAtMarker) {
		Bundle args = new Bundle();
		args.putSerializable("parties", partiesAtMarker);
		args.putSerializable("class type icons", classTypeIcons);
		MapPopupDialogFragment fragment = MapPopupDialogFragment.newInstance(args, this);
		fragment.show(getChildFragmentManager(), "map popup");
	}

	
	GoogleMap getMap() {
		return map;
	}

	private void animateMapSoMarkerIsVisibleBelowPopup(final ArrayList<Party> partiesAtMarker, LatLng newTarget) {

		// Skipped when not resumed, so no animation starts after pause.
		if (partiesAtMarker != null && isResumed() && getMap() != null) {

			final GoogleMap map = getMap();

			map.setOnCameraChangeListener(null);	
			disableMapInputUiSettings();	

			CameraUpdate cu = CameraUpdateFactory.newLatLng(newTarget);		
			map.animateCamera(cu, ANIMATION_DURATION_SHORT,  new MarkerCenteringCancelableCallback(partiesAtMarker, this));
		}
	}

	/**
	 * Computes a camera target above the first party's marker by half the popup's height, so
	 * centring the camera there leaves the marker visible below the popup; needs a non-empty list.
	 */
	private LatLng getNewTargetForMarkerAnimation(ArrayList<Party> parties) {

		LatLng newTarget = null;

		GoogleMap map = getMap();

		if (map != null) {

			final Party firstParty = parties.get(0);

			// Popup height depends on the number of parties and classes shown
			int popupHeightDp = 0;
			if (parties.size() == 1) { 
				if (firstParty.getClasses().length == 1 ) {
					popupHeightDp = 161; 
				} else {
					popupHeightDp = 219;
				}
			} else {		
				popupHeightDp = 246;
			}

			Projection projection = map.getProjection();

			LatLng partyLatLng = new LatLng(firstParty.getLatitude(), firstParty.getLongitude());
			Point partyCurrentPoint = projection.toScreenLocation(partyLatLng);

			float displayDensity = getResources().getDisplayMetrics().density;

			// Halving is integer division before density scaling: one party with one class gives
			// 161 / 2 = 80 dp, and at density 2.0 the point moves up 160 px; several parties give
			// 123 dp, 185 px at 1.5.
			partyCurrentPoint.y -= (Math.round((popupHeightDp / 2) * displayDensity));

			newTarget = projection.fromScreenLocation(partyCurrentPoint);

		}

		return newTarget;
	}
	
	/**
	 * Clustered mode groups locations within 1.85 times the single marker's width in pixels, e.g.
	 * 40 px gives 74, and derives transitions from the previous clusters; Simple mode makes one
	 * ClusterPoint per unique location.
	 */
	private void buildClusters() {
		synchronized(clusteringLock) {
			PartyLocateResponse plr = getPartyLocateResponse();
			if (map != null && markerViewHolder != null && plr != null && plr.hasCollatedPartiesByLatLng()) {
				
				if (isMarkerStrategyClustered()) {
					ArrayList<ClusterPoint> previousClusters = currentClusters;
					// Before layout the width is 0, which gives a join distance of 0.
					double distanceToJoinCluster = markerViewHolder.singleNormal.getWidth() * 1.85;
					ClustersBuilder builder = new ClustersBuilder(map, distanceToJoinCluster, previousClusters);
					Set<LatLng> partyLatLngs = plr.getUniqueLocations();
					if (partyLatLngs != null) {
						for (LatLng partyLatLng : partyLatLngs) {
							CollatedParties collatedParties = plr.getCollatedPartiesAt(partyLatLng);
							builder.add(new InputPoint(partyLatLng, collatedParties));
						}
						currentClusters = builder.build();
					}
					
					// Transitions need both a previous and a current set; a first pass builds
					// none.
					if (currentClusters != null && previousClusters != null) {
						ClusterTransition.Builder ctb = new ClusterTransition.Builder(map, previousClusters);
						for (ClusterPoint currentClusterPoint : currentClusters) {
								ctb.add(currentClusterPoint);
						}			
						clusterTransitions = ctb.build();
					}
				} else {
					Projection projection = map.getProjection();
					currentClusters = new ArrayList<ClusterPoint>();
					for (LatLng latLng : plr.getUniqueLocations()) {
						CollatedParties cp = plr.getCollatedPartiesAt(latLng);
						currentClusters.add(new ClusterPoint(new InputPoint(latLng, cp), projection));
					}
				}
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// These belonged to the destroyed view; setupMapIfNeeded fetches the map again once a new
		// view exists.
		map = null;
		markerViewHolder = null;
		
		clusterTransitionsView = null;
		clusterTransitions = null;
	}

	// InitialOnCameraChangeListener.Host
	
	@Override
	public void onInitialCameraChange() {
		centerMapOverResults();
		if (map != null) {	
			if (isMarkerStrategyClustered()) {
				map.setOnCameraChangeListener(clusteringOnCameraChangeListener);
			} else {
				map.setOnCameraChangeListener(null);
				buildClusters();
				drawMarkers();
			}
		}
	}
	// ClusteringOnCameraChangeListener.Host

	@Override
	public void onClusteringCameraChange() {
		// Each camera change in clustered mode reclusters for the new projection.
		updateClustersAndTransition();		
	}
	
	// RegisterClusteringOnCameraChangeListener.Host
	
	@Override
	public void onRegisterClusteringOnCameraChange() {
		if (map != null && isMarkerStrategyClustered()) {
			map.setOnCameraChangeListener(clusteringOnCameraChangeListener);
		} else if (map != null) {
			map.setOnCameraChangeListener(null);
		}
	}
	
	// GoogleMap.OnMarkerClickListener

	@Override
	public boolean onMarkerClick(Marker marker) {
		boolean handled = false;
		
		if (map != null && clusterPointsByMarkerId != null) {
			ClusterPoint clusterPoint = clusterPointsByMarkerId.get(marker.getId());
			if (clusterPoint != null) {
				handled = true;
				
				if (clusterPoint.size() > 1) {
					showCluster(marker, clusterPoint);
				} else {	
					showPopup(marker, clusterPoint);
				}
			} else {
				Log.e(TAG, "unable to look up marker. see http://code.google.com/p/gmaps-api-issues/issues/detail?id=4650");
			}
		}
		return handled;
	}
	
	// ClusteringCancelableCallback.Host

	@Override
	public void onClusteringCancelableCallbackFinish() {
		updateClustersAndTransition();
	}
	
	@Override
	public void onClusteringCancelableCallbackCancel() {
		ViewGroup view = (ViewGroup)getView();
	
		clusterTransitions = null;
		drawMarkers();
		
		if (view != null && clusterTransitionsView != null) {
			clusterTransitionsView.cancelClusterTransitions();		
			handler.post(new HideClusterTransitionsViewRunnable());
		}
	}
	
	/**
	 * With no transition view running, reclusters and either animates non-empty transitions with
	 * gestures off or redraws at once and restores gestures; a change during a running transition
	 * cancels it instead of starting another.
	 */
	private void updateClustersAndTransition() {
		ViewGroup view = (ViewGroup)getView();
		if (clusterTransitionsView == null && view != null) {
			buildClusters();
			if (clusterTransitions != null && clusterTransitions.size() > 0) {
				clusterTransitionsView = (ClusterTransitionsView)view.findViewById(R.id.cluster_transition);
				clusterTransitionsView.setMarkerBitmapHost(this);
				clusterTransitionsView.setOnClusterTransitionsListener(this);
				disableMapInputUiSettings();			
				clusterTransitionsView.setVisibility(View.VISIBLE);
				clusterTransitionsView.animate(clusterTransitions, currentClusters);
			} else {
				clearMarkers();
				drawMarkers();
				resetUiSettings();
			}
		} else if (clusterTransitionsView != null) {
			clusterTransitionsView.cancelClusterTransitions();
		}
	}
	
	// ClusterTransitionsView.OnClusterTransitionsListener
	
	@Override
	public void onClusterTransitionsStarted() {
		// Real markers are removed while the transition view draws animated ones.
		clearMarkers();
	}
	
	@Override
	public void onClusterTransitionsNeedMarkersDrawn() {
		drawMarkers();		
	}
	
	@Override
	public void onClusterTransitionsFinished() {
		ViewGroup view = (ViewGroup)getView();
	
		drawMarkers();
		
		if (view != null && clusterTransitionsView != null) {
			handler.post(new HideClusterTransitionsViewRunnable());
		}
		
		clusterTransitions = null;	
		resetUiSettings();
	}
	
	@Override
	public void onClusterTransitionsCanceled() {
		ViewGroup view = (ViewGroup)getView();
	
		buildClusters();
		clearMarkers();
		drawMarkers();
		
		if (view != null && clusterTransitionsView != null) {
			handler.post(new HideClusterTransitionsViewRunnable());
		}
		
		clusterTransitions = null;		
		resetUiSettings();
	}
	
	/**
	 * Hides the transition view and nulls it, which lets updateClustersAndTransition start a new
	 * transition; posted so it runs after the current callback returns.
	 */
	private class HideClusterTransitionsViewRunnable implements Runnable {

		@Override
		public void run() {
			if (clusterTransitionsView != null) {
				clusterTransitionsView.setVisibility(View.GONE);
				clusterTransitionsView = null;
			}
		}
	}
	
	// ClusterTransitionsView.MarkerBitmapHost
	
	@Override
	public Bitmap getMarkerBitmap(ClusterPoint clusterPoint) {
		Bitmap markerBitmap = null;
		if (clusterPoint != null) {
			if (clusterPoint.size() == 1) {
				markerBitmap = getBitmapForSingleMarker(clusterPoint);
			} else {
				markerBitmap = getBitmapForClusterMarker(clusterPoint);
			}
		}
		return markerBitmap;
	}
	
	// MarkerCenteringCancelableCallback.Host
	
	@Override
	public void onMarkerCenteringCancelableCallbackFinish(ArrayList<Party> partiesAtMarker) {
		if (partiesAtMarker != null) {
			showMarkerPopupFragment(partiesAtMarker);
		}
	}
	
	@Override
	public void onMarkerCenteringCancelableCallbackCancel() {
		resetUiSettings();
	}
	
	// MapPopupDialogFragment.Host
	
	@Override
	public void onMapPopupDialogFragmentDismiss() {
		if (isMarkerStrategyClustered()) {
			clearMarkers();
			drawMarkers();
		}
		resetUiSettings();
	}

	// UiSettings helper methods
	
	private void disableMapInputUiSettings() {
		if (map != null && isMarkerStrategyClustered()) {
			UiSettings mapUiSettings = map.getUiSettings();
			mapUiSettings.setScrollGesturesEnabled(false);
			mapUiSettings.setZoomGesturesEnabled(false);
		}
	}
	
	/**
	 * Applies fixed settings: no compass or zoom buttons, pan and zoom gestures on, rotate and
	 * tilt off; in clustered mode it also reinstalls the shared listener, replacing any listener
	 * set before.
	 */
	private void resetUiSettings() {
		if (map != null) {
			UiSettings mapUiSettings = map.getUiSettings();
			
			mapUiSettings.setCompassEnabled(false);
			mapUiSettings.setZoomControlsEnabled(false);
			
			mapUiSettings.setZoomGesturesEnabled(true);
			mapUiSettings.setScrollGesturesEnabled(true);
			mapUiSettings.setRotateGesturesEnabled(false);
			mapUiSettings.setTiltGesturesEnabled(false);
						
			if (isMarkerStrategyClustered()) {
				map.setOnCameraChangeListener(clusteringOnCameraChangeListener);
			}
		}
	}

	// Utility Methods
	
	private boolean isMarkerStrategyClustered() {
		return (markerStrategy != null) && (markerStrategy == MarkerStrategy.Clustered);
	}
}
