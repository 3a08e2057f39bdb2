/*
 * Runs the class-search screen: creation starts a network party-type request plus background reads
 * of cached party-type and party-locate responses, and the first resume registers for location
 * updates. The first fix, or a 30-second timeout, ends location listening; a fix starts a locate
 * request built from the current location and the filters in searchFilters. Network and cached
 * locate responses both go through a background post-processing task, after which showResults
 * checks that both responses are present and puts a list, map or no-results child into
 * R.id.content_fragment. The fields holding in-flight requests and tasks are shared state: each is
 * nulled when it finishes or is cancelled, and hasRequestsInFlight and cancelAnyRequests read
 * them.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.twotoasters.android.hoot.HootRequest;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.BaseFragmentActivity;
import com.meldetor.commerce.android.activity.checkinhistory.OnCheckinClickListener;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.PartyLocateInput;
import com.meldetor.commerce.android.api.PartyLocateResponse;
import com.meldetor.commerce.android.api.PartyTypeResponse;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.data.DataSourceType;
import com.meldetor.commerce.android.exceptions.NoLocationProvidersException;
import com.meldetor.commerce.android.io.LocalCache;
import com.meldetor.commerce.android.io.NoResultsReason;
import com.meldetor.commerce.android.task.ThreadPoolAsyncTask;
import com.meldetor.commerce.android.utility.CheckinHelper;
import com.meldetor.commerce.android.utility.LocationHelper;
import com.meldetor.commerce.android.utility.ProgressiveEnhancementHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * FindClassFragment is meant for displaying the parties returned in a PartyLocateResponse.
 * <p />
 * Calling locateParties() will trigger a data request.
 */
@SuppressLint("ValidFragment")
public class FindClassFragment extends BaseFindClassFragment implements
    OnCheckinClickListener.CheckinClassHost,
    PartyLocateApiListener.PartyLocateRequestOwner,
    PartyLocatePostProcessingTask.PartyLocatePostProcessingTaskOwner,
    PartyTypeApiListener.PartyTypeRequestOwner,
    DeserializePartyLocateFromCacheTask.OnDeserializePartyLocateFromCacheTaskOwner,
    DeserializePartyTypeFromCacheTask.OnDeserializePartyTypeFromCacheTaskOwner,
    SearchFieldOnEditorActionListener.Host
{
    private static final String TAG = "FindClassFragment";

    /**
     * Names the callback that invoked showResults; showFragment checks it to skip onContentLoaded
     * when the caller is onResume.
     */
    private enum ShowResultsCaller {
        onResume,
        onDeserializePartyTypeFromCachePostExecute,
        onPartyTypeSuccess,
        locateParties,
        onPartyLocatePostProcessingPostExecute
    }

    /**
     * Party types from the network or the cache; showResults waits until this is non-null, and the
     * class-type dialog receives its list.
     */
    private PartyTypeResponse partyTypeResponse;

    /**
     * Non-null from the start of post-processing until its post-execute callback runs with a
     * response present, or until it is cancelled; hasRequestsInFlight counts it as a request in
     * flight.
     */
    private PartyLocatePostProcessingTask mPartyLocatePostProcessingTask;

    /**
     * Current locate response; its dataSourceType tells cached data from network data in
     * hasCachedData.
     */
    private PartyLocateResponse partyLocateResponse;

    /**
     * Filters picked in the dialogs; applied to every locate input, and its locations field lets
     * results show without a device location.
     */
    private FilterHolder searchFilters = new FilterHolder();

    private HootRequest partyTypeRequest;

    /**
     * Non-null from locateParties until the success or failure callback, or until
     * cancelAnyRequests clears it.
     */
    private HootRequest partyLocateRequest;

    /**
     * Input of the latest locate request; it is attached to the matching response on success.
     */
    private PartyLocateInput partyLocateInput;

    /**
     * Both listeners hold this fragment as owner and report back through the onPartyType and
     * onPartyLocate callbacks below.
     */
    private HootRequest.HootRequestListener partyTypeApiListener = new PartyTypeApiListener(this);

    private HootRequest.HootRequestListener partyLocateApiListener = new PartyLocateApiListener(this);

    /**
     * Passed to the constructor or, when absent, filled from the singleton in onCreate.
     */
    private ZumbaApiHelper apiHelper;

    /**
     * Set in onActivityCreated, or replaced through setLocationManager.
     */
    private LocationManager locationManager;

    private FindLocationListener locationListener = new FindLocationListener(this);

    /**
     * True until the first onResume has registered for location updates.
     */
    private boolean isFirstOnResume = true;

    /**
     * Set by onPause when the first fix was still awaited, so that onResume requests it again.
     */
    private boolean isAwaitingLocation;

    /**
     * Best known position, saved in onSaveInstanceState; it stays null when no provider has a last
     * fix, and then only cached data or a typed location filter lets results show.
     */
    private Location location;

    /**
     * Cache-read tasks stay non-null while their result can still arrive; each cancel method
     * cancels and nulls its task.
     */
    private ThreadPoolAsyncTask<Void, Void, PartyTypeResponse> partyTypeDeserializeFromLocalCacheTask;

    private ThreadPoolAsyncTask<Void, Void, PartyLocateResponse> partyLocateDeserializeFromLocalCacheTask;

    /**
     * Created in onCreate; carries the delayed timeout message that marks "first fix still
     * awaited".
     */
    private LocationUpdateHandler handler;

    /**
     * Passed to every provider registration as the minimum interval between updates: 15000 ms and
     * 10 m.
     */
    private static final long MIN_UPDATE_MILLIS = TimeUnit.SECONDS.toMillis(15);
    private static final float MIN_UPDATE_METERS = 10;

    /**
     * Read back through getNoResultsReason; set by showNoResults or setNoResultsReason.
     */
    private NoResultsReason noResultsReason;

    /**
     * Class of the last list or map child placed by _setContentFragment, or null; showFragment
     * uses it to bring the map back after another child replaced it.
     */
    private Class<? extends FindClassContentInterface> lastContentFragment;

    /**
     * Computed once on first attach and kept across re-attaches of the retained instance; passed
     * to each post-processing task.
     */
    private ProgressiveEnhancementHelper.Experience experience;

    /**
     * Null until onCreateOptionsMenu has run, so callers check it first.
     */
    private MenuItem searchMenuItem;

    /**
     * Public no-argument constructor the framework uses when it re-creates the fragment; apiHelper
     * is then filled in onCreate.
     */
    public FindClassFragment() {
    }

    /**
     * Injects the API helper; the lint suppression on the class covers this non-default
     * constructor.
     */
    public FindClassFragment(ZumbaApiHelper apiHelper) {
        this.apiHelper = apiHelper;
    }

    /**
     * The handler must exist before onPause reads it; the party-type request and the cache reads
     * start here in parallel, and whichever results arrive first are held until showResults finds
     * both responses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new LocationUpdateHandler(this);

        if (apiHelper == null) {
            apiHelper = ZumbaApiHelper.getInstance();
        }

        requestPartyTypes();
        loadDataFromCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The layout is inflated without a parent; the fragment manager attaches it to the
        // container.
        return inflater.inflate(R.layout.fragment_find_class, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps responses, tasks and requests alive across activity
        // re-creation.
        setRetainInstance(true);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (savedInstanceState != null) {
            location = savedInstanceState.getParcelable("location");
        }

        // Example: first launch with no saved state, so location is null and the best last fix
        // across providers is tried; this may still leave it null.
        if(location == null) {
            location = getBestLastKnownLocation();
        }
    }

    /**
     * Keeps the best non-null last fix across all providers, as judged by
     * LocationHelper.isBetterLocation against the best so far, which is null for the first
     * candidate; returns null when no provider has one.
     */
    private Location getBestLastKnownLocation() {
        // iterate over all providers, find best result
        Location bestResult = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && LocationHelper.isBetterLocation(location, bestResult)) {
                bestResult = location;
            }
        }

        return bestResult;
    }

    /**
     * The request handle is kept only for isLoadingFromNetwork; results come through
     * partyTypeApiListener.
     */
    private void requestPartyTypes() {
        partyTypeRequest = apiHelper.partyType(apiHelper.createHootRequest().bindListener(
                partyTypeApiListener));
    }

    /**
     * Each cache read starts only when LocalCache holds a serialized instance of that class;
     * results arrive in the matching onDeserialize post-execute callbacks.
     */
    private void loadDataFromCache() {
        if (LocalCache.hasSerializedSingleton(PartyTypeResponse.class)) {
            partyTypeDeserializeFromLocalCacheTask = new DeserializePartyTypeFromCacheTask(this);
            partyTypeDeserializeFromLocalCacheTask.executeOnThreadPoolExecutor();
        }

        if (LocalCache.hasSerializedSingleton(PartyLocateResponse.class)) {
            partyLocateDeserializeFromLocalCacheTask = new DeserializePartyLocateFromCacheTask(this);
            partyLocateDeserializeFromLocalCacheTask.executeOnThreadPoolExecutor();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timeout is pending only while the first fix is awaited.
        isAwaitingLocation = handler.hasMessages(LocationUpdateHandler.UPDATES_TIMEDOUT_MSG);
        // Stops updates and the timeout so that nothing arrives while the fragment is paused.
        unregisterLocationListener();
    }

    /**
     * Removes both the listener and any pending timeout; called before each registration, on
     * pause, and after the first fix.
     */
    private void unregisterLocationListener() {
        locationManager.removeUpdates(locationListener);
        handler.removeMessages(LocationUpdateHandler.UPDATES_TIMEDOUT_MSG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates are registered on the first resume, and again on a resume while the first fix
        // is still awaited. onPause unregisters them, so other resumes get no location updates
        // unless requestLocationUpdates is called.
        if (isFirstOnResume || isAwaitingLocation) {
            registerLocationListener();
            isFirstOnResume = false;
        }

        showBottomBar();
        setFilterButtonClickListeners();
    }

    /**
     * With no enabled provider the screen shows LOCATION_UNAVAILABLE, which also cancels any
     * in-flight requests and hides the spinner.
     */
    private void registerLocationListener() {
        try {
            requestLocationUpdates();
        } catch (NoLocationProvidersException e) {
            showNoResults(NoResultsReason.LOCATION_UNAVAILABLE);
        }
    }

    /**
     *
     * @throws NoLocationProvidersException if all location providers are disabled.
     */
    public void requestLocationUpdates() {
        // Example: providers gps and network with only network enabled gives numProviders 2 and
        // numEnabled 1, so no throw and the timeout is posted; with only gps present and disabled
        // it gives 1 and 0, so it throws before any timeout is posted.
        int numProviders = 0, numEnabled = 0;
        unregisterLocationListener(); // make sure we're not already registered.

        // The spinner goes on before registering; showResults or cancelAnyRequests turns it off
        // later.
        showLoading();
        for (String name : locationManager.getProviders(false)) {
            // The passive provider only relays fixes requested by others, so it is neither
            // registered nor counted.
            if (!name.equals(LocationManager.PASSIVE_PROVIDER)) {
                numProviders++;
                numEnabled += locationManager.isProviderEnabled(name) ? 1 : 0;
                locationManager.requestLocationUpdates(name, MIN_UPDATE_MILLIS, MIN_UPDATE_METERS,
                        locationListener);
                Log.d(TAG, "Requesting location updates from " + name);
            }
        }

        // This throws when there is no non-passive provider, or when none of them is enabled.
        // Updates were already requested before the throw.
        if (numProviders == 0 || numEnabled == 0) {
            throw new NoLocationProvidersException();
        }

        // If no fix arrives within 30 seconds, LocationUpdateHandler shows LOCATION_UNAVAILABLE.
        handler.sendEmptyMessageDelayed(LocationUpdateHandler.UPDATES_TIMEDOUT_MSG,
                LocationUpdateHandler.UPDATES_DELAY_MILLIS);
    }

    private void locationChanged(Location newLocation) {
        // Location listening is one-shot: the first fix stops updates and the timeout, and starts
        // the search. A fix that isn't better than the current one leaves the current location in
        // place for it. Nothing more arrives until requestLocationUpdates is called again.
        unregisterLocationListener();
        handler.removeMessages(LocationUpdateHandler.UPDATES_TIMEDOUT_MSG);
        if (LocationHelper.isBetterLocation(newLocation, this.location)) {
            Log.d(TAG, "Better location: " + newLocation);
            this.location = newLocation;
        }
        // The search runs with this.location whether or not the new fix replaced it.
        locateParties();
    }

    /**
     * Runs on every resume and only when the view exists; each filter button opens a dialog
     * fragment prefilled from searchFilters.
     */
    private void setFilterButtonClickListeners() {
        View root = getView();
        if (root != null) {
            ImageButton classTypeButton = (ImageButton) root
                    .findViewById(R.id.filter_button_classtype);
            classTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showClassTypeFilter();
                }
            });

            ImageButton daysButton = (ImageButton) root.findViewById(R.id.filter_button_days);
            daysButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDaysOfWeekFilter();
                }
            });

            ImageButton startTimeButton = (ImageButton) root
                    .findViewById(R.id.filter_button_starttime);
            startTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStartTimeRangeFilter();
                }
            });

            ImageButton distanceButton = (ImageButton) root.findViewById(R.id.filter_button_distance);
            distanceButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showDistanceFilter();
                }
            });
        }
    }

    private void showClassTypeFilter() {
        Bundle args = new Bundle();

        // Keys are omitted when there is no party-type response or no class-type filter, so the
        // dialog gets an empty bundle on first use.
        if (partyTypeResponse != null) {
            args.putSerializable("all class types",
                partyTypeResponse.getPartyTypes());
        }

        if (searchFilters.classType != null) {
            args.putStringArray("selected class types",
                searchFilters.classType.getClassTypes());
        }

        ClassTypeDialogFragment.newInstance(args).show(getFragmentManager(), "class types");
    }

    private void showDaysOfWeekFilter() {
        Bundle args = new Bundle();
        if (searchFilters.daysOfWeek != null) {
            args.putIntArray("days of week",
                searchFilters.daysOfWeek.getDaysOfWeek());
        }

        DaysOfWeekDialogFragment.newInstance(args).show(getFragmentManager(), "days of week");
    }

    private void showStartTimeRangeFilter() {
        Bundle args = new Bundle();
        // All four hour and minute keys are written together, or none when no time range is set.
        if (searchFilters.startTimeRange != null) {
            args.putInt("start after hour",
                searchFilters.startTimeRange.getAfterHour());

            args.putInt("start after minute",
                searchFilters.startTimeRange.getAfterMinute());

            args.putInt("start before hour",
                searchFilters.startTimeRange.getBeforeHour());

            args.putInt("start before minute",
                searchFilters.startTimeRange.getBeforeMinute());
        }

        TimeRangeDialogFragment.newInstance(args).show(getFragmentManager(), "timerange");
    }

    private void showDistanceFilter() {
        Bundle args = new Bundle();

        // With no distance filter the bundle has no "distance" key.
        if(searchFilters.distance != null) {
            args.putInt("distance", searchFilters.distance.getDistance());
        }

        DistanceDialogFragment.newInstance(args).show(getFragmentManager(), "distance");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Computed only on the first attach; the retained instance keeps the value on later
        // attaches.
        if (experience == null) {
            experience = ProgressiveEnhancementHelper.getExperience(activity);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Only on real removal, not on activity re-creation of the retained instance: the child
        // content fragment is removed and pending work cancelled.
        if(isRemoving()) {
            FragmentManager fm = getChildFragmentManager();
            Fragment contentFragment = fm.findFragmentById(R.id.content_fragment);
            if(contentFragment != null) {
                fm.beginTransaction().remove(contentFragment).commit();
            }
            cancelAnyRequests();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Invalidate the options menu shortly after an item is selected.
        final Handler actionBarHack = new Handler();
        // The runnable asks the activity to rebuild its options menu 500 ms after any item
        // selection, whether or not the item is handled.
        actionBarHack.postDelayed(new InvalidateMenuRunnable(), 500);
        Fragment content = getChildFragmentManager().findFragmentById(R.id.content_fragment);
        // The content child gets the first chance to handle the item; the parent handles it only
        // when the child does not.
        if (content instanceof BaseFindClassFragment && ((BaseFindClassFragment) content).onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_find_class, menu);

        /**
         * Setup the search menu item
         */
        searchMenuItem = menu.findItem(R.id.actionbar_search);

        EditText locationsEditText = (EditText) searchMenuItem.getActionView().findViewById(
            R.id.search_locations
        );

        EditText facilitiesEditText = (EditText) searchMenuItem.getActionView().findViewById(
            R.id.search_facilities
        );

        // Both search fields show a cursor only while focused.
        facilitiesEditText.setOnFocusChangeListener(new EditTextOnFocusChangeListener());
        locationsEditText.setOnFocusChangeListener(new EditTextOnFocusChangeListener());

        // Expanding the search item focuses the locations field and brings up the keyboard for it.
        searchMenuItem.setOnActionExpandListener(new ShowKeyboardOnActionExpandListener(
            getActivity(),
            locationsEditText
        ));

        // One editor-action listener serves both fields and has this fragment as its host.
        SearchFieldOnEditorActionListener searchFieldOnEditorActionListener = new
            SearchFieldOnEditorActionListener(
            this,
            locationsEditText,
            facilitiesEditText
        );

        locationsEditText.setOnEditorActionListener(searchFieldOnEditorActionListener);
        facilitiesEditText.setOnEditorActionListener(searchFieldOnEditorActionListener);
        // The content child then adds its own items to the same menu.
        Fragment content = getChildFragmentManager().findFragmentById(R.id.content_fragment);
        if (content instanceof BaseFindClassFragment) {
            ((BaseFindClassFragment) content).onCreateOptionsMenu(menu, inflater);
        }
    }

    public void collapseSearchActionView() {
        if (searchMenuItem != null) {
            searchMenuItem.collapseActionView();
        }
    }

    /**
     * Locates parties using searchFilters data and location data.
     */
    public void locateParties() {
        // Cancelling first keeps callbacks of an older search from overwriting this one; this also
        // stops cache reads and hides the spinner.
        if (hasRequestsInFlight()) {
            cancelAnyRequests();
        }

        // The input starts from location, which may be null, and the filters are then applied to
        // it.
        partyLocateInput = searchFilters.applyFiltersTo(new PartyLocateInput(location));

        partyLocateRequest = apiHelper.partyLocate(
            apiHelper.createHootRequest().bindListener(partyLocateApiListener),
            partyLocateInput
        );
    }

    public PartyLocateInput getPartyLocateInput() {
        return partyLocateInput;
    }

    /**
     * Does nothing when getHostInterface returns null.
     */
    void showLoading() {
        FindClassHostInterface hostInterface = getHostInterface();

        if (hostInterface != null) {
            hostInterface.setSupportProgressBarIndeterminate(true);
            hostInterface.setSupportProgressBarIndeterminateVisibility(true);
        }
    }

    /**
     * The main method used for displaying results to the user. Please review all the possible
     * states carefully before you make changes.
     * <p />
     * @see com.meldetor.commerce.android.fragment.findclass.FindClassFragment#noResultsReason
     * @see com.meldetor.commerce.android.fragment.findclass.FindClassFragment#partyTypeResponse
     * @see com.meldetor.commerce.android.fragment.findclass.FindClassFragment#partyLocateResponse
     */
    void showResults(ShowResultsCaller caller) {
        View root = getView();
        if (root != null) {
            // Results show only with both responses present and either cached data, a device
            // location or typed locations.
            boolean isCachedData = hasCachedData();
            if (isReadyToShowResults(isCachedData)) {
                // Example: a network response reaches here from post-processing, whose task is
                // still set, so the spinner is hidden; with cached data it stays, since a network
                // search may still be pending.
                if (!isCachedData && hasRequestsInFlight()) {
                    _hideLoading();
                }

                List<Party> parties = partyLocateResponse.getParties();
                // A null or empty party list shows NO_PARTIES, which also cancels pending work.
                if (parties == null || parties.isEmpty()) {
                    showNoResults(NoResultsReason.NO_PARTIES);
                } else {
                    showBottomBar();
                    Fragment contentFragment = getChildFragmentManager().findFragmentById(
                            R.id.content_fragment);
                    showFragment(contentFragment, caller);
                }
            }
        }
    }

    /**
     * True only for a locate response that was read from the local cache.
     */
    private boolean hasCachedData() {
        return hasPartyLocateResponse() && getPartyLocateResponse().dataSourceType ==
            DataSourceType.LocalCache;
    }

    /**
     * Example: cached response and party types with a null location and no typed locations gives
     * true; the same with a network response gives false, and nothing is shown.
     */
    private boolean isReadyToShowResults(boolean isCachedData) {
        return hasPartyLocateResponse() &&
            hasPartyTypeResponse() &&
            (isCachedData || location != null || searchFilters.locations != null);
    }

    /**
     * Uses the same readiness rule as showResults, so the bar appears only when results can be
     * shown.
     */
    private void showBottomBar() {
        View root = getView();
        if(root != null && isReadyToShowResults(hasCachedData())) {
            root.findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
        }
    }

    private void _hideLoading() {
        FindClassHostInterface hostInterface = getHostInterface();

        if (hostInterface != null) {
            hostInterface.setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * No child yields the list; a list or map child already in place is told its content loaded,
     * except from onResume; any other child is replaced by the map if the map was the last
     * content, otherwise by the list.
     */
    private void showFragment(Fragment fragment, ShowResultsCaller caller) {
        if (fragment == null) {
            showList();
        } else if (FindClassContentInterface.class.isInstance(fragment)) {
            if (caller != ShowResultsCaller.onResume) {
                ((FindClassContentInterface) fragment).onContentLoaded();
            }
        } else if (lastContentFragment == FindClassMapFragment.class) {
            showMap();
        } else {
            showList();
        }
    }

    void showMap() {
        // The cover view is made visible before the new child replaces the current one.
        showCoverViewHack();
        _setContentFragment(new FindClassMapFragment());
    }

    void showList() {
        showCoverViewHack();
        _setContentFragment(new FindClassListFragment());
    }

    void showCoverViewHack() {
        getView().findViewById(R.id.cover_view_hack).setVisibility(View.VISIBLE);
    }

    void hideCoverViewHack() {
        getView().findViewById(R.id.cover_view_hack).setVisibility(View.INVISIBLE);
    }

    /**
     * Records the reason, cancels pending work, hides the spinner and puts the no-results child in
     * place.
     */
    public void showNoResults(NoResultsReason noResultsReason) {
        this.noResultsReason = noResultsReason;
        cancelAnyRequests();
        _setContentFragment(new FindClassNoResultsFragment());
    }

    public NoResultsReason getNoResultsReason() {
        return noResultsReason;
    }

    boolean hasNoResultsReason() {
        return this.noResultsReason != null;
    }

    public void setNoResultsReason(NoResultsReason noResultsReason) {
        this.noResultsReason = noResultsReason;
    }

    @SuppressWarnings("unchecked")
    private void _setContentFragment(Fragment fragment) {
        // Skipped when the content container isn't in the view; committing with state loss lets
        // async callbacks swap children even after state was saved.
        if (fragment != null && getContentFragmentView() != null) {
            getChildFragmentManager().beginTransaction().replace(
                    R.id.content_fragment,
                    fragment).commitAllowingStateLoss();
            // Null for any child that isn't a FindClassContentInterface, so showFragment then
            // falls back to the list.
            lastContentFragment = FindClassContentInterface.class.isInstance(fragment) ?
                    (Class<? extends FindClassContentInterface>) fragment.getClass() : null;
        }
    }

    /**
     * Null when the fragment has no view yet.
     */
    public View getContentFragmentView() {
        View root = getView();
        return root != null ? root.findViewById(R.id.content_fragment) : null;
    }

    void removeContentFragment() {
        FragmentManager fm = getChildFragmentManager();
        if (fm != null) {
            Fragment contentFragment = fm.findFragmentById(R.id.content_fragment);
            if (contentFragment != null) {
                fm.beginTransaction().remove(contentFragment).commit();
            }
        }
    }

    PartyTypeResponse getPartyTypeResponse() {
        return partyTypeResponse;
    }

    /**
     * Will run a background task to serialize the response object if it has party types.
     */
    void setPartyTypeResponse(PartyTypeResponse partyTypeResponse) {
        this.partyTypeResponse = partyTypeResponse;
        // Only a response with party types is written to the cache, so a null or empty response
        // leaves the previous cached copy in place.
        if (partyTypeResponse != null && partyTypeResponse.hasPartyTypes()) {
            SerializePartyTypeToCacheTask serializePartyTypeToCacheTask =
                new SerializePartyTypeToCacheTask();

            serializePartyTypeToCacheTask.executeOnThreadPoolExecutor(partyTypeResponse);
        }
    }

    boolean hasPartyTypeResponse() {
        return partyTypeResponse != null;
    }

    PartyLocateResponse getPartyLocateResponse() {
        return partyLocateResponse;
    }

    boolean hasPartyLocateResponse() {
        return partyLocateResponse != null;
    }

    void setPartyLocateResponse(PartyLocateResponse partyLocateResponse) {
        this.partyLocateResponse = partyLocateResponse;
    }

    /**
     * Counts only the network locate request and post-processing; party-type and cache-read work
     * is not included.
     */
    private boolean hasRequestsInFlight() {
        return partyLocateRequest != null || mPartyLocatePostProcessingTask != null;
    }

    /**
     * Cancels both cache reads, post-processing and the locate request, and hides the spinner; the
     * party-type request is left running.
     */
    void cancelAnyRequests() {
        cancelDeserializePartyTypeFromLocalCache();
        cancelDeserializePartyLocateFromLocalCache();
        cancelPartyLocatePostProcessingTask();

        if (partyLocateRequest != null) {
            partyLocateRequest.cancel();
            partyLocateRequest = null;
        }

        _hideLoading();
    }

    void cancelDeserializePartyTypeFromLocalCache() {
        if (partyTypeDeserializeFromLocalCacheTask != null) {
            // Each cancel passes true to interrupt the task and nulls its field, so the checks
            // above see no task afterwards.
            partyTypeDeserializeFromLocalCacheTask.cancel(true);
            partyTypeDeserializeFromLocalCacheTask = null;
        }
    }

    void cancelDeserializePartyLocateFromLocalCache() {
        if (partyLocateDeserializeFromLocalCacheTask != null) {
            partyLocateDeserializeFromLocalCacheTask.cancel(true);
            partyLocateDeserializeFromLocalCacheTask = null;
        }
    }

    void cancelPartyLocatePostProcessingTask() {
        if (mPartyLocatePostProcessingTask != null) {
            mPartyLocatePostProcessingTask.cancel(true);
            mPartyLocatePostProcessingTask = null;
        }
    }

    @Override
    public FilterHolder getFilterHolder() {
        return searchFilters;
    }

    public MenuItem getSearchMenuItem() {
        return searchMenuItem;
    }

    @Override
    public int getActionBarTitleRes() {
        return R.string.find_class_actionbar_title;
    }

    @Override
    public void checkinClass(Party party, ZumbaClass clazz) {
        CheckinHelper.checkinToClass(getActivity(), party, clazz);
    }

    @Override
    public Context getActivityContext() {
        return getActivity();
    }

    @Override
    public void onPartyTypeCompleted() {
        // Once the network party-type request completes, the cache read of party types is
        // cancelled.
        cancelDeserializePartyTypeFromLocalCache();
    }

    @Override
    public void onPartyTypeSuccess(PartyTypeResponse response) {
        setPartyTypeResponse(response);
        showResults(ShowResultsCaller.onPartyTypeSuccess);
    }

    @Override
    public void onPartyTypeFailure(NoResultsReason noResultsReason) {
        // Clears party types and shows API_FAILURE, whatever reason was passed in.
        setPartyTypeResponse(null);
        showNoResults(NoResultsReason.API_FAILURE);
    }

    @Override
    public void onPartyLocateCompleted() {
        // The cache read is cancelled only while no locate response is stored.
        if (!hasPartyLocateResponse()) {
            cancelDeserializePartyLocateFromLocalCache();
        }
    }

    @Override
    public void onPartyLocateSuccess(PartyLocateResponse response) {
        // A null response changes nothing here.
        if (response != null) {
            partyLocateRequest = null;
            // Any older post-processing is stopped before this response's task starts.
            cancelPartyLocatePostProcessingTask();
            response.setPartyLocateInput(partyLocateInput);

            mPartyLocatePostProcessingTask = new PartyLocatePostProcessingTask(this, experience);
            mPartyLocatePostProcessingTask.executeOnThreadPoolExecutor(response);

            // Stored at once so that the post-execute callback finds this response.
            setPartyLocateResponse(response);
        }
    }

    @Override
    public void onPartyLocateFailure() {
        partyLocateRequest = null;
        setPartyLocateResponse(null);
        showNoResults(NoResultsReason.API_FAILURE);
    }

    @Override
    public void onPartyLocatePostProcessingPostExecute() {
        // A response is shown and written to the cache only when post-processing left it with
        // search-results metadata and sorted; otherwise the screen shows API_FAILURE.
        if (partyLocateResponse != null) {
            if (partyLocateResponse.hasSearchResultsMeta() &&
                partyLocateResponse.isSorted()) {

                showResults(ShowResultsCaller.onPartyLocatePostProcessingPostExecute);

                SerializePartyLocateToCacheTask serializePartyLocateToCacheTask =
                    new SerializePartyLocateToCacheTask();

                serializePartyLocateToCacheTask.executeOnThreadPoolExecutor(partyLocateResponse);
            } else {
                showNoResults(NoResultsReason.API_FAILURE);
            }

            // Nulled after showResults, which therefore saw post-processing in flight and hid the
            // spinner.
            mPartyLocatePostProcessingTask = null;
        } else {
            showNoResults(NoResultsReason.API_FAILURE);
        }
    }

    @Override
    public void onDeserializePartyTypeFromCachePostExecute(PartyTypeResponse partyTypeResponse) {
        // A null cached value also replaces the field here.
        setPartyTypeResponse(partyTypeResponse);
        showResults(ShowResultsCaller.onDeserializePartyTypeFromCachePostExecute);
    }

    @Override
    public void onDeserializePartyLocateFromCachePostExecute(PartyLocateResponse
            partyLocateResponse)
    {
        // A cached response goes through the same post-processing as a network one and is stored
        // at once.
        if (partyLocateResponse != null) {
            mPartyLocatePostProcessingTask = new PartyLocatePostProcessingTask(this, experience);
            mPartyLocatePostProcessingTask.executeOnThreadPoolExecutor(partyLocateResponse);
            setPartyLocateResponse(partyLocateResponse);
        } else if (partyLocateRequest == null) {
            // Shown only with no network locate request in flight, which showNoResults would
            // cancel.
            showNoResults(NoResultsReason.API_FAILURE);
        }
    }

    /**
     * Forwards each fix to locationChanged while the weakly referenced fragment is still
     * reachable; status and provider events are only logged or ignored.
     */
    class FindLocationListener implements LocationListener {
        private WeakReference<FindClassFragment> ref;

        public FindLocationListener(FindClassFragment findClassFragment) {
            this.ref = new WeakReference<FindClassFragment>(findClassFragment);
        }

        @Override
        public void onLocationChanged(Location location) {
            FindClassFragment findClassFragment = ref.get();
            if (findClassFragment != null) {
                findClassFragment.locationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged: " + provider + " >> " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) { }
    }

    /**
     * Static handler holding the fragment weakly; it reacts only to the timeout message, turning
     * it into LOCATION_UNAVAILABLE.
     */
    public static class LocationUpdateHandler extends Handler {
        public static final int UPDATES_TIMEDOUT_MSG = 1;
        public static final long UPDATES_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(30);
        WeakReference<FindClassFragment> ref;

        public LocationUpdateHandler(FindClassFragment fragment) {
            ref = new WeakReference<FindClassFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATES_TIMEDOUT_MSG) {
                FindClassFragment findClassFragment = ref.get();
                if (findClassFragment != null) {
                    findClassFragment.showNoResults(NoResultsReason.LOCATION_UNAVAILABLE);
                }
            }
        }
    }

    /**
     * True while either network request exists and hasn't completed.
     */
    public boolean isLoadingFromNetwork() {
        return (partyTypeRequest != null && !partyTypeRequest.isComplete()) ||
                (partyLocateRequest != null && !partyLocateRequest.isComplete());
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // Written under the same key onActivityCreated reads back.
        out.putParcelable("location", location);
        super.onSaveInstanceState(out);
    }

    /**
     * A manager set before onActivityCreated is replaced there.
     */
    public void setLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public LocationUpdateHandler getLocationUpdateHandler() {
        return handler;
    }

    /**
     * A search from the fields drops pending work, shows the spinner and runs a new locate with
     * the current filters.
     */
    @Override
    public void onSearchFieldSearchCallback() {
        cancelAnyRequests();
        showLoading();
        locateParties();
    }

    @Override
    public void onSearchFieldSearchPostCallback() {
        //collapse the search action view to prevent focus from searchField
        MenuItem mi = getSearchMenuItem();
        if (mi != null) {
            mi.collapseActionView();
        }
    }

    private static class EditTextOnFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(final View view, final boolean hasFocus) {
            if (view instanceof EditText) {
                ((EditText) view).setCursorVisible(hasFocus);
            }
        }
    }

    /**
     * Asks the activity to rebuild its options menu; does nothing when there is no activity.
     */
    private class InvalidateMenuRunnable implements Runnable {
        @Override
        public void run() {
            BaseFragmentActivity baseFragmentActivity = getBaseFragmentActivity();
            if (baseFragmentActivity != null) {
                baseFragmentActivity.supportInvalidateOptionsMenu();
            }
        }
    }
}
