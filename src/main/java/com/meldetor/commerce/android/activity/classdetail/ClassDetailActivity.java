/*
 * Shows one class at one party location: a fixed map pinned at the party coordinates, the
 * instructor, facility and schedule, and a bottom bar that offers check-in, add favorite, or
 * remove favorite plus add-to-calendar. The party and class come from intent extras or the test
 * constructor and are cached on first access; user, API helper and bus fall back to singletons.
 * Favorite changes are sent as HootRequests whose listeners call back into the success and failure
 * methods here. Those methods update the class's favorite flag, post a bus event, toggle
 * notifications and rebuild the bottom bar.
 */
package com.meldetor.commerce.android.activity.classdetail;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Bus;
import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.activity.HootActivityHelper;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.BaseFragmentActivity;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.activity.MainActivity;
import com.meldetor.commerce.android.activity.SignInActivity;
import com.meldetor.commerce.android.activity.checkinhistory.OnCheckinClickListener;
import com.meldetor.commerce.android.api.AddFavoriteClassApiListener;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.RemoveFavoriteClassApiListener;
import com.meldetor.commerce.android.api.SuccessOrFailResponse;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogFragment;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogHostInterface;
import com.meldetor.commerce.android.model.AddFavoriteClassEvent;
import com.meldetor.commerce.android.model.BusProvider;
import com.meldetor.commerce.android.model.RemoveFavoriteClassEvent;
import com.meldetor.commerce.android.utility.AnimationHelper;
import com.meldetor.commerce.android.utility.CalendarEventHelper;
import com.meldetor.commerce.android.utility.CheckinHelper;
import com.meldetor.commerce.android.utility.ClassTypeHelper;
import com.meldetor.commerce.android.utility.DateTimeHelper;
import com.meldetor.commerce.android.utility.NotificationHelper;
import com.meldetor.commerce.android.utility.StringHelper;

import java.util.Calendar;

import org.scribe.utils.Preconditions;

public class ClassDetailActivity extends BaseFragmentActivity
		implements AddFavoriteClassApiListener.AddFavoriteRequestOwner,
		RemoveFavoriteClassApiListener.RemoveFavoriteRequestOwner, OnCheckinClickListener.CheckinClassHost,
		OnAddToCalendarClickListener.AddToCalendarHost, GoogleMap.OnMarkerClickListener,
		InstructorOnClickListener.InstructorOnClickHost, HootActivityHelper.OnHootRequestReconnect,
		AlertDialogHostInterface {

	/**
	 * Extra keys under which the launching intent must carry a serializable Party and ZumbaClass;
	 * getParty and getZumbaClass read them.
	 */
	public static final String INTENT_ZUMBA_PARTY = "zumba party";
	public static final String INTENT_ZUMBA_CLASS = "zumba class";

	/**
	 * Request code checked in onActivityResult; a signed-in result under it retries
	 * addFavoriteClass.
	 */
	private static final int REQUEST_ADD_FAVORITE_SIGNIN = 3473;
	/**
	 * Null unless set by the test constructor; the lazy getters then fall back to singletons.
	 */
	private User mUser;
	private ZumbaApiHelper mApiHelper;
    private Bus mBus;
    private NotificationHelper mNotifyHelper;

	/**
	 * Cached from the intent extras on first use by getParty and getZumbaClass, or set directly by
	 * the test constructor.
	 */
	private Party mParty;
	private ZumbaClass mClazz;

	public ClassDetailActivity() {
		// unit test use only
	}

	/**
	 * Sets every dependency directly so non-null values bypass the intent and singletons; a
	 * non-null NotificationHelper also makes the favorite callbacks skip notification
	 * registration.
	 */
	public ClassDetailActivity(User user, Party party, ZumbaClass clazz,
			ZumbaApiHelper apiHelper, Bus bus, NotificationHelper notificationHelper) {
		// unit test use only
		mUser = user;
		mParty = party;
		mClazz = clazz;
		mApiHelper = apiHelper;
        mBus = bus;
        mNotifyHelper = notificationHelper;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the network check, so the class extra is read even when offline, and a
		// missing extra fails here.
		setActionBarTitle(StringHelper.toUpperCaseSafe(getZumbaClass().getClassTypeName()));
		// Without a network the detail layout is never inflated, so none of the setup methods run
		// and only the offline frame shows.
		boolean networkOK = isNetworkConnectedOrConnecting();
		if (networkOK) {
			setContentView(R.layout.activity_class_detail);
			setupMap();
			setupContent();
			setupBottomBarButtons();
			setupActionBarLogo();
		} else {
			setContentView(R.layout.frame_unavailable_offline);
		}

	}

	private void setupActionBarLogo() {
		ActionBar actionBar = getSupportActionBar();
		ZumbaClass zClass = getZumbaClass();
		if (null != actionBar && null != zClass) {
			int resId = ClassTypeHelper.getClassTypeIconResId(
					zClass.getClassType(), "ic_find_list_result_");
			// 0 is not a valid resource id, so the action bar logo is left unchanged when no icon
			// is found.
			if (0 != resId) {
				actionBar.setLogo(resId);
			}
		}
	}

	private void setupMap() {
        GoogleMap map = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
        // Both a map instance and available Play Services are required; otherwise the map, the
        // address text and the marker all stay unset.
        if ( map != null && GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {

            UiSettings uiSettings = map.getUiSettings();
            // Gestures are off so the map acts as a fixed preview; the zoom buttons and a marker
            // tap are the only interactions left.
            uiSettings.setAllGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(true);

            LatLng position = new LatLng(getLatitude(), getLongitude());
            int zoom = 14;
            // A 1 ms animation at zoom 14 effectively jumps straight to the party location.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom), 1, null);

            TextView address = (TextView) findViewById(R.id.address);
            address.setText(StringHelper.toUpperCaseSafe(getAddress()));

            MarkerOptions markerOptions = new MarkerOptions();
            // Anchors the bitmap at its bottom centre so the pin's tip sits on the coordinates.
            markerOptions.anchor(0.5f, 1.0f);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmap()));
            markerOptions.position(position);
            map.addMarker(markerOptions);
            // Marker taps go to onMarkerClick, which opens an external map app.
            map.setOnMarkerClickListener(this);
        }
	}

	/**
	 * Reads the party from the intent only once; Preconditions.checkNotNull throws if the extra is
	 * absent, so callers never receive null.
	 */
	private Party getParty() {
        Party party = mParty;
		if (null == party) {
			Intent intent = getIntent();
			party = (Party) intent.getSerializableExtra(INTENT_ZUMBA_PARTY);
			Preconditions.checkNotNull(party, "Programmer must supply a party");
			mParty = party;
		}
		return party;
	}

	/**
	 * Same lazy pattern as getParty, for the class extra.
	 */
	private ZumbaClass getZumbaClass() {
		ZumbaClass clazz = mClazz;
		if (null == clazz) {
			Intent intent = getIntent();
			clazz = (ZumbaClass) intent.getSerializableExtra(INTENT_ZUMBA_CLASS);
            Preconditions.checkNotNull(clazz, "Programmer must supply a zumba class");
			mClazz = clazz;
		}
		return clazz;
	}

	private double getLatitude() {
		return getParty().getLatitude();
	}

	private double getLongitude() {
		return getParty().getLongitude();
	}

	/**
	 * An injected user is used as is; otherwise the User singleton is fetched once and kept.
	 */
	private User getCurrentUser() {
		if (null == mUser) {
			mUser = User.getInstance();
		}
		return mUser;
	}

	/**
	 * Same fallback for the API helper, which both creates requests and sends them.
	 */
	private ZumbaApiHelper getApiHelper() {
		if (null == mApiHelper) {
			mApiHelper = ZumbaApiHelper.getInstance();
		}
		return mApiHelper;
	}

	private String getAddress() {
		return getParty().getAddress();
	}

	/**
	 * Renders the hidden marker layout into a bitmap for the map pin. The view must be visible to
	 * draw, and is hidden again afterwards.
	 */
	private Bitmap getMarkerBitmap() {
		final View view = findViewById(R.id.marker);
		view.setVisibility(View.VISIBLE);

		view.setDrawingCacheEnabled(true);
		// offscreen rendering
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measuring with UNSPECIFIED lets the view take its natural size, and laying it out at
        // that size is needed before the drawing cache can be built.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);
        // Copies the cached bitmap because disabling the drawing cache on the next line discards
        // it.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        view.setVisibility(View.INVISIBLE);
        return bitmap;
    }

	private void setupContent() {
		TextView instructor = (TextView) findViewById(R.id.instructor);
        instructor.setText(StringHelper.toUpperCaseSafe(getInstructorName()));
		instructor.setOnClickListener(new InstructorOnClickListener(this));
		TextView facility = (TextView) findViewById(R.id.facility_name);
        facility.setText(StringHelper.toUpperCaseSafe(getParty().getLocationName()));
		TextView date = (TextView) findViewById(R.id.date);
        // Reads mClazz directly; it is already filled because onCreate called getZumbaClass for
        // the title.
        String displayDate = DateTimeHelper.getTranslatedDayOfWeek(mClazz.getDay());
        String displayDateUpper = StringHelper.toUpperCaseSafe(displayDate);
		// The format string receives the upper-cased weekday, the start time and the end time, in
		// that order.
		date.setText(getString(R.string.class_detail_date_time_format,
				displayDateUpper, getFormattedStartTime(), getFormattedEndTime()));

	}

	private String getInstructorName() {
		return getZumbaClass().getInstructorName();
	}

	private String getFormattedStartTime() {
		return getZumbaClass().getFormattedStartTime();
	}

	private String getFormattedEndTime() {
		return getZumbaClass().getFormattedEndTime();
	}

	/**
	 * Returns early when any bar view is missing, for example when the offline layout was inflated
	 * instead of the detail layout.
	 */
	private void setupBottomBarButtons() {
		Button btnBottomSingle = (Button) findViewById(R.id.button_bottom_single);
		LinearLayout layoutFavorite = (LinearLayout) findViewById(R.id.bottom_bar_favorited);
		Button btnRemoveFavorite = (Button) findViewById(R.id.button_bottom_unfavorite);
		Button btnAddToCalendar = (Button) findViewById(R.id.button_bottom_add_to_calendar);
		if (null == btnBottomSingle || null == layoutFavorite
				|| null == btnRemoveFavorite || null == btnAddToCalendar){
            return;
        }

		boolean isCheckinAllowed = CheckinHelper.isCheckinAllowed(this, getZumbaClass());
		boolean isFavorite = getZumbaClass().isFavorite();

		// Check-in takes precedence: while it is allowed, the favorite state is ignored and the
		// single button offers check-in in orange.
		if (isCheckinAllowed) {
			layoutFavorite.setVisibility(View.GONE);
			btnBottomSingle.setText(R.string.class_detail_check_in_now);
			btnBottomSingle.setOnClickListener(new OnCheckinClickListener(this,
					getParty(), getZumbaClass()));
			btnBottomSingle.setTextColor(getResources().getColorStateList(
					R.color.selector_zumba_orange));
			// Each branch clears the listeners on the buttons it hides, so a hidden button cannot
			// still fire an old handler.
			btnRemoveFavorite.setOnClickListener(null);
			btnAddToCalendar.setOnClickListener(null);
			btnBottomSingle.setVisibility(View.VISIBLE);

		} else if (isFavorite) {
			// Favorite: the single button is hidden and the two-button bar offers unfavorite and
			// add-to-calendar.
			btnBottomSingle.setVisibility(View.GONE);
			btnRemoveFavorite
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeFavoriteClass();
						}
					});
			btnAddToCalendar.setOnClickListener(new OnAddToCalendarClickListener(
					this, getZumbaClass().getId()));
			btnBottomSingle.setOnClickListener(null);
			layoutFavorite.setVisibility(View.VISIBLE);

		} else {
			// Neither check-in nor favorite: the single button offers add favorite in blue.
			layoutFavorite.setVisibility(View.GONE);
			btnBottomSingle.setText(R.string.class_detail_button_add_favorite);
			btnBottomSingle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addFavoriteClass();
				}

			});
			btnBottomSingle.setTextColor(getResources().getColorStateList(
					R.color.selector_zumba_blue));
			btnRemoveFavorite.setOnClickListener(null);
			btnAddToCalendar.setOnClickListener(null);
			btnBottomSingle.setVisibility(View.VISIBLE);
		}
		// Re-enables all buttons, undoing the disabling done by addFavoriteClass and
		// removeFavoriteClass when this runs after a successful request.
		btnBottomSingle.setEnabled(true);
		btnRemoveFavorite.setEnabled(true);
		btnAddToCalendar.setEnabled(true);
	}

	@Override
	public void checkinClass(Party party, ZumbaClass clazz) {
		CheckinHelper.checkinToClass(this, party, clazz);
	}

	/**
	 * Three outcomes: offline shows an alert, signed out opens the account screen, and otherwise
	 * the add request is sent.
	 */
	public void addFavoriteClass() {
		boolean isDataConnected = isNetworkConnectedOrConnecting();
		if (isDataConnected) {
			boolean isLoggedIn = getCurrentUser().isLoggedIn();
			if (isLoggedIn) {
				setProgressBarIndeterminateVisibility(true);
				View buttonBottomSingle = findViewById(R.id.button_bottom_single);
				if (null != buttonBottomSingle) {
					// Disabling the button blocks a second request while one is in flight.
					buttonBottomSingle.setEnabled(false);
				}
				HootRequest addFavoriteRequest = getApiHelper()
						.createHootRequest();
				// The listener is bound before the request is sent so the result reaches
				// onAddFavoriteSuccess or onAddFavoriteFailure.
				addFavoriteRequest
						.bindListener(new AddFavoriteClassApiListener(this));
				getApiHelper().addFavoriteClass(addFavoriteRequest, getZumbaClass().getId());
			} else {
				showMyAccount();
			}
		} else {
			showAlertDialog(R.string.class_detail_add_favorite_network_required);
		}
	}

	public void removeFavoriteClass() {
		boolean connected = isNetworkConnectedOrConnecting();
		// Unlike adding, removal does not check sign-in; the two favorite-bar buttons are disabled
		// only when both are found.
		if (connected) {
			setProgressBarIndeterminateVisibility(true);
			View unFavoriteClassButton = findViewById(R.id.button_bottom_unfavorite);
			View addToCalendarButton = findViewById(R.id.button_bottom_add_to_calendar);
			if (null != unFavoriteClassButton && null != addToCalendarButton) {
				unFavoriteClassButton.setEnabled(false);
                addToCalendarButton.setEnabled(false);
			}
			HootRequest removeRequest = getApiHelper().createHootRequest();
			removeRequest.bindListener(new RemoveFavoriteClassApiListener(this));

			getApiHelper().removeFavoriteClass(removeRequest, getZumbaClass().getId());
			
		} else {
			showAlertDialog(R.string.class_detail_remove_favorite_network_required);
		}
	}

	@Override
	public void onAddFavoriteSuccess() {
		setProgressBarIndeterminateVisibility(false);
		// The flag is set before the bar is rebuilt because setupBottomBarButtons reads isFavorite
		// to pick its layout.
		getZumbaClass().setFavorite(true);
		// Subscribers on the bus learn only the id of the class that was favorited.
		getBus().post(new AddFavoriteClassEvent(getZumbaClass().getId()));
		setupBottomBarButtons(); // update the buttons
        registerFavoriteNotification();
	}

    private void registerFavoriteNotification() {
        // skipped when a helper was injected for unit tests
        if (mNotifyHelper == null) {
            NotificationHelper.registerFavoritePartyNotification(this, getParty(), getZumbaClass());
        }
    }

    private Bus getBus() {
        // Injected bus when present, otherwise the shared BusProvider instance.
        return (mBus == null)?BusProvider.getInstance():mBus;
    }

    @Override
	public void onAddFavoriteFailure(SuccessOrFailResponse errors) {
		setProgressBarIndeterminateVisibility(false);
		showAlertDialog(R.string.class_detail_add_favorite_failed);
	}

	@Override
	public void onRemoveFavoriteSuccess() {
		setProgressBarIndeterminateVisibility(false);
		// Clearing the flag first makes the rebuilt bar fall back to the add-favorite or check-in
		// state.
		getZumbaClass().setFavorite(false);
		// Unlike the add event, this event carries the whole party and class.
		getBus().post(new RemoveFavoriteClassEvent(getParty(), getZumbaClass()));
        unregisterFavoriteNotification();
		setupBottomBarButtons(); // update the buttons
	}

    private void unregisterFavoriteNotification() {
        // skipped when a helper was injected for unit tests
        if (mNotifyHelper == null) {
            NotificationHelper.unregisterFavoritePartyNotification(this, getParty(), getZumbaClass());
        }
    }

    @Override
	public void onRemoveFavoriteFailure(SuccessOrFailResponse errors) {
		setProgressBarIndeterminateVisibility(false);
		showAlertDialog(R.string.class_detail_remove_favorite_failed);
	}

	@Override
	public void addToCalendar(String classId) {
		String title = getString(
				R.string.class_detail_add_to_calendar_format_title,
                getZumbaClass().getClassTypeName(),
                getZumbaClass().getInstructor().getName());
		String location = getAddress();
		Calendar beginTime = getNextStartTime();
		Calendar endTime = getNextEndTime();

		// All four values must be non-null; if any is missing the generic failure alert is shown
		// instead of opening a calendar.
		boolean readyToAddEvent = (null != title) && (null != location)
				&& (null != beginTime) && (null != endTime);

		if (readyToAddEvent) {
			try {
				// ActivityNotFoundException means no installed app handles the calendar intent,
				// which gets its own message.
				CalendarEventHelper.addToCalendar(this, title, location, beginTime, endTime);
			} catch (ActivityNotFoundException e) {
				onAddToCalendarFailed(R.string.class_detail_add_to_calendar_failed_no_calendar);
			}
		}
		else {
			onAddToCalendarFailed(R.string.class_detail_add_to_calendar_failed_generic);
		}
	}

	private Calendar getNextStartTime() {
		// The next occurrence comes from the class itself, so the calendar event is placed at the
		// upcoming session.
		return getZumbaClass().getNextStartTime();
	}
	private Calendar getNextEndTime() {
		return getZumbaClass().getNextEndTime();
	}

	private void onAddToCalendarFailed(int errorResId) {
		showAlertDialog(errorResId);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Builds a geo URI such as geo:0,0?q=40.5,-3.7 (MAIN ST) for latitude 40.5 and longitude
		// -3.7, encoding each part so spaces and punctuation in the address survive parsing.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
				"geo:0,0?q=%1$s,%2$s (%3$s)",
                Uri.encode(String.valueOf(getLatitude())),
                Uri.encode(String.valueOf(getLongitude())),
                Uri.encode(getAddress())))));
		// Returning true consumes the tap, so the map's default marker behaviour does not run.
		return true;
	}

	@Override
	public void onInstructorClicked() {
		// Opens the instructor URL in whichever app handles ACTION_VIEW for it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse(getZumbaClass().getInstructorUrl())));
	}

	@Override
	public boolean onRequestReconnect(HootRequest request) {
		boolean handled = true;
		Object tag = request.getTag();
		if ("add party/favorites".equals(tag)) {
			request.bindListener(new AddFavoriteClassApiListener(this));
		} else if ("remove party/favorites".equals(tag)) {
			request.bindListener(new RemoveFavoriteClassApiListener(this));
		} else {
			handled = false;
		}
		return handled;
	}

	private void showAlertDialog(int resId) {
		showAlertDialog(getString(resId));
	}

	/**
	 * All alerts share one fragment tag, the error title and the button text; only the message
	 * differs.
	 */
	private void showAlertDialog(String messageText) {
		String tag = "class detail alertdialogfragment";
		Bundle args = new Bundle();
		args.putString("Tag", tag);
		args.putString("Title", getString(R.string.error_dialog_title));
		args.putString("Negative Button Text",
				getString(R.string.error_dialog_button_text));
		args.putString("Message", messageText);
		AlertDialogFragment adf = AlertDialogFragment.factory(args);
		adf.show(getSupportFragmentManager(), tag);
	}

	@Override
	public boolean onAlertDialogPositiveButtonPressed(String fragmentTag,
			DialogInterface dialog, int which) {
		// The base class gets the first chance; if it does not handle the press, the dialog is
		// just dismissed, and true is returned either way.
		if (!super.onAlertDialogPositiveButtonPressed(fragmentTag, dialog,
				which)) {
            dialog.dismiss();
		}
		return true;
	}

	@Override
	public boolean onAlertDialogNegativeButtonPressed(String fragmentTag,
			DialogInterface dialog, int which) {
		// Same handling as the positive button: base class first, otherwise dismiss.
		if (!super.onAlertDialogNegativeButtonPressed(fragmentTag, dialog,
				which)) {
            dialog.dismiss();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ADD_FAVORITE_SIGNIN:
			// Only a signed-in result retries the favorite request; any other result leaves the
			// screen unchanged.
			if (SignInActivity.RESULT_SIGNED_IN == resultCode) {
				addFavoriteClass();
			}
			break;
		default:
			break;
		}

	}

	private void showMyAccount() {
		// start intents in order so the back stack is restored

		// 1.  Main
		Intent mainMenuIntent = new Intent(this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and finishes the activities
		// above it, instead of stacking a new one.
		mainMenuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainMenuIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		AnimationHelper.startActivityWithAnimation(this, mainMenuIntent);

		// 2. content screen
		Intent myAccountScreenIntent = new Intent(this, ContentActivity.class);
		// The extra tells ContentActivity to open its account screen.
		myAccountScreenIntent.putExtra("content_screen_id", ContentActivity.SCREEN_MY_ACCOUNT);
		AnimationHelper
				.startActivityWithAnimation(this, myAccountScreenIntent);

		// 3. slide animations
		AnimationHelper.overrideScreenSwapAnimation(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_class_detail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		switch (item.getItemId()) {
		case R.id.share:
            // The intent that shareClass returns is ignored here; the chooser has already been
            // started.
            shareClass();
			consumed = true;
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}
	
	/**
	 * Shares a plain-text message built from the class type, instructor name and instructor URL
	 * through a chooser, and returns the inner share intent rather than the chooser.
	 */
	public Intent shareClass(){
		final Intent shareIntent = 
				new Intent(Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.class_detail_share_subject))
				.putExtra(
						Intent.EXTRA_TEXT,
						getString(R.string.class_detail_share_message_format,
                        getZumbaClass().getClassTypeName(),
						getZumbaClass().getInstructorName(),
						getZumbaClass().getInstructorUrl()));

		startActivity(Intent.createChooser(shareIntent, getString(R.string.class_detail_share_with)));
		return shareIntent;
	}

}
