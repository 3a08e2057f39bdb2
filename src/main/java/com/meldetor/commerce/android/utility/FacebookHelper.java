package com.meldetor.commerce.android.utility;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.twotoasters.android.hoot.HootRequest;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.ZumbaCommerceApplication;
import com.meldetor.commerce.android.api.ChangeAccountInfoInput;
import com.meldetor.commerce.android.api.MobileAppStatusResponse;
import com.meldetor.commerce.android.api.SignInInput;
import com.meldetor.commerce.android.api.SignInWithFacebookApiListener;
import com.meldetor.commerce.android.api.SignUpInput;
import com.meldetor.commerce.android.api.SignUpWithFacebookApiListener;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogFragment;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogHostInterface;
import com.meldetor.commerce.android.io.LocalCache;

import java.util.Arrays;
import java.util.List;

/**
 * Helper for all Facebook functionality.  This class wraps the Facebook SDK
 * interface and provides methods that check permissions and handle common
 * errors.  This also holds strings used for the Facebook API.
 */
public class FacebookHelper {

	// Constants
    public static final int REAUTH_ACTIVITY_CODE = 100;
    /**
     * Graph path and parameter names used by publishPhoto's upload request.
     */
    public static final String PATH_ME_PHOTOS     = "me/photos";
    public static final String PARAM_MESSAGE      = "message";
    public static final String PARAM_PICTURE      = "picture";

    // Facebook app/SDK Connection
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    /**
     * The package name is appended to this to form the store page address.
     */
    public static final String PLAY_STORE_URL = "http://play.google.com/store/apps/details?id=";
    
    // Dialog tags
    public static final String TAG_FACEBOOK_ERROR_DIALOG        = "facebook error alertdialogfragment";
    public static final String TAG_FACEBOOK_NOT_INSTALLED_DIALOG = "facebook not installed alertdialogfragment";
    public static final String TAG_FACEBOOK_EMAIL_ALREADY_EXISTS_DIALOG = "facebook email already alertdialogfragment";
    public static final String TAG_FACEBOOK_ACTION_CANCELED_ERROR_DIALOG = "facebook action canceled alertdialogfragment";



    /**
     * Handle the status callback for Facebook and perform common activities (eg. verify
     * the Facebook User ID matches the User ID already known by the App).
     * @param session the session
     * @param state the state
     * @param exception the exception
     * @param handler the handler
     */
    public static void handleStatusCallback(final Session session, final SessionState state,
                                            final Exception exception, final StatusCallbackHandler handler) {
        if (session.isOpened()) {
            // Runs only when the session is open. The Graph user fetched here is compared with the
            // Facebook ID the app has stored, and the handler hears about the state change only if
            // they match.
            Request me = Request.newMeRequest(session, new Request.GraphUserCallback(){

                @Override
                public void onCompleted(GraphUser user, Response response) {
                    //check if they are the same user
                    String localID = User.getInstance().getFacebookId();
                    String remoteID = null;
                    if(user != null) {
                        remoteID = user.getId();
                    }
                    // A null local ID means no Facebook ID is stored yet, so any remote ID is
                    // accepted. If the me request returns no user, remoteID stays null, which
                    // never equals a stored ID, so the session is closed.
                    if(localID != null && !localID.equals(remoteID)) {
                        //if the persisted ID (localID) is not equal to the returned ID (remoteID)
                        closeAndClearSession(Session.getActiveSession());
                        String tag = "facebook sdk alertdialogfragment";
                        Context context = ZumbaCommerceApplication.getInstance();
                        Bundle args = new Bundle();
                        args.putString("Tag", tag);
                        args.putString("Title", context.getString(R.string.dialog_error));
                        args.putString("Positive Button Text", context.getString(R.string.dialog_ok));
                        args.putString("Message", context.getString(R.string.facebook_different_account));
                        AlertDialogFragment adf = AlertDialogFragment.factory(args);
                        // The handler may return null when it has no fragment manager. The session
                        // is still closed, but no dialog is shown.
                        FragmentManager fragmentMgr = handler.getFragmentMgr();
                        if(fragmentMgr != null) {
                            // The me request finishes asynchronously and may complete after the
                            // screen has saved its state. commitAllowingStateLoss avoids the
                            // IllegalStateException that commit() would throw then.
                            fragmentMgr.beginTransaction()
                                    .add(adf, tag)
                                    .commitAllowingStateLoss();
                        }
                    } else {
                        //the users FB id matches or it is the first time seeing the FB ID
                        handler.handleOnSessionStateChange(session, state, exception);
                    }
                }});
            me.executeAsync();
        } else {
            // For a session that is not open, the state change is forwarded at once with no me
            // request.
            handler.handleOnSessionStateChange(session, state, exception);
        }
    }
    
    /**
     * Open a session to Facebook for reading their data.
     * @param context the context
     * @param screen the screen
     * @param savedInstanceState the saved instance state
     * @param callback the callback
     * @return a session to Facebook to use for all subsequent interaction
     *          to Facebook.
     */
    public static Session openForRead(Context context, Object screen, Bundle savedInstanceState, Session.StatusCallback callback) {
        Session session = Session.getActiveSession();
        // A saved session is restored only when there is no active session and a saved instance
        // state exists.
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(context, null, callback, savedInstanceState);
            }
        }
        // A closed session cannot be reopened, so it is cleared and replaced. A null session
        // passes through closeAndClearSession safely because of its null check.
        if (session == null || session.isClosed()) {
            // close and clear any old sessions
            closeAndClearSession(session);
            session = new Session(context);
        }

        // The session becomes the active session even if it is not opened below.
        Session.setActiveSession(session);
        if (!session.isOpened()) {
            Session.OpenRequest openRequest = null;
            // Only an Activity or a support Fragment can start the login. For any other screen
            // type the session is returned unopened and the callback is never registered.
            if(screen instanceof Activity) {
                openRequest = new Session.OpenRequest((Activity)screen);
            } else if(screen instanceof Fragment) {
                openRequest = new Session.OpenRequest((Fragment)screen);
            }
            if (openRequest != null) {
                openRequest.setCallback(callback);
                addReadPermissions(openRequest);
                session.openForRead(openRequest);
            }
        }

        // The session may still be opening. The callback reports when the open succeeds or fails.
        return session;
    }

    /**
     * @return True if the active Facebook Session has the read permissions in the
     *          app configuration. False otherwise.
     */
    public static boolean hasReadPermissions() {
        Session session = Session.getActiveSession();
        if (session != null) {
            List<String> readPermissions = getReadPermissions();
            if (readPermissions != null) {
                List<String> permissions = session.getPermissions();
                return hasAllPermissions(permissions, readPermissions);
            }
        }
        return false;
    }

    /**
     * Add the read permissions to the open request.
     * @param openRequest Open request object.
     */
    private static void addReadPermissions(Session.OpenRequest openRequest) {
        List<String> permissions = getReadPermissions();
        if (permissions != null) {
            openRequest.setPermissions(permissions);
        }
    }

    /**
     * @return The list of Facebook permissions set in the cached app status
     *          configuration.  If no configuration is cached, the default
     *          read permissions from the resources are used.
     */
    private static List<String> getReadPermissions() {
        List<String> permissions = null;
        MobileAppStatusResponse appStatus =
        		(MobileAppStatusResponse) LocalCache.deserializeSingleton(MobileAppStatusResponse.class);
        // If a cached config exists but has no permissions, this returns null and the resource
        // defaults are not used. Callers then get false from hasReadPermissions, and
        // addReadPermissions leaves the request's permissions unset.
        if (appStatus != null) {
        	String[] permissionArr = appStatus.getConfig().getFacebookPermissions();
        	if (permissionArr != null) {
        		permissions = Arrays.asList(permissionArr);
        	}
        } else {
        	//If there is no config then use the default Facebook permissions.
        	Context context = ZumbaCommerceApplication.getInstance();
        	String[] stringArray = context.getResources().getStringArray(R.array.facebook_default_read_permissions);
        	if (stringArray != null) {
        		permissions = Arrays.asList(stringArray);
        	}
        }
        return permissions;
    }
    
    /**
     * Request the read permissions required by the app configuration.
     * @param screen The activity that will handle the new permissions callback.
     * @param session The session to request read permissions for.
     */
    public static void requestReadPermissions(Activity screen, Session session) {
        if (session != null) {
            Session.NewPermissionsRequest newPermissionsRequest =
                    new Session.NewPermissionsRequest(screen, getReadPermissions())
                            .setRequestCode(FacebookHelper.REAUTH_ACTIVITY_CODE);
            session.requestNewReadPermissions(newPermissionsRequest);
        }
    }

    /**
     * Call the Facebook Android SDK to query for information about the active
     * Facebook user.
     * @param session The Facebook session.
     * @param requestOwner The request owner in which to send updates.
     */
    public static void makeMeRequest(final Session session, final FacebookMeRequestOwner requestOwner) {
    	// The owner is called for both success and failure. It should check isMeRequestSuccess and
    	// hasError.
    	Request.GraphUserCallback callback = new Request.GraphUserCallback() {
    		@Override
    		public void onCompleted(GraphUser user, Response response) {
    			// Update the request owner.
                requestOwner.onFacebookMeRequestComplete(session, user, response);
    		}
    	};
    	Request request = Request.newMeRequest(session, callback);
        request.executeAsync();
    }

    /**
     * Check the result passed to the onComplete method of the MeRequest.
     * @param session The current Facebook session.
     * @param user The user in the Me request.
     * @param response The response in the Me Request.
     * @return True if the session is still the active session.
     */
    public static boolean isMeRequestSuccess(Session session, GraphUser user, Response response) {
        // This is true only when the session is still the active one. The user and response are
        // not inspected here.
        return session == Session.getActiveSession();
    }

    /**
     * Sign up the user with Facebook credentials.
     * @param session The Facebook session.
     * @param user The Facebook user object.
     * @param requestOwner The request owner for sending state updates.
     */
    public static void signUpWithFacebook(Session session, GraphUser user, 
    		SignUpWithFacebookApiListener.SignUpWithFacebookRequestOwner requestOwner) {
    	// Create the input.
        final SignUpInput input = new SignUpInput();
        // A null user or session sends a null ID or token to the API rather than stopping the
        // call.
        input.setFacebookId(user != null ? user.getId() : null);
        input.setFacebookAccessToken(session != null ? session.getAccessToken() : null);
        // Create the API listener.
        final SignUpWithFacebookApiListener listener =
        		new SignUpWithFacebookApiListener(requestOwner, input);
        // Perform the API request.
        final ZumbaApiHelper apiHelper = ZumbaApiHelper.getInstance();
        final HootRequest request = apiHelper.getHootInstance().createRequest();
        // The listener is bound before the request is sent, so it receives the result.
        request.bindListener(listener);
        apiHelper.signUp(request, input);
    }

    /**
     * Call the Zumba API to sign in with the Facebook credentials provided.
     * @param session The session.
     * @param user The Facebook Graph User object.
     * @param requestOwner The request owner in which to send updates.
     * @param accountInfoInput The pending account info input.
     */
    public static void signInWithFacebook(Session session, GraphUser user,
    		SignInWithFacebookApiListener.SignInWithFacebookRequestOwner requestOwner, ChangeAccountInfoInput accountInfoInput) {
        // Create the input.
        final SignInInput input = new SignInInput();
        // A null user or session sends a null ID or token to the API rather than stopping the
        // call.
        input.setFacebookId(user != null ? user.getId() : null);
        input.setFacebookAccessToken(session != null ? session.getAccessToken() : null);
        // Create the API listener.
        final SignInWithFacebookApiListener listener =
        		new SignInWithFacebookApiListener(requestOwner, session, user, accountInfoInput);
        // Perform the API request.
        final ZumbaApiHelper apiHelper = ZumbaApiHelper.getInstance();
        final HootRequest request = apiHelper.getHootInstance().createRequest();
        request.bindListener(listener);
        apiHelper.signIn(request, input);
    }

    /**
     * Check whether the Facebook Response object has an error.
     * @param response The response object.
     * @return true if it includes an error, false otherwise.
     */
    public static boolean hasError(Response response) {
    	return response != null && response.getError() != null;
    }

    /**
     * Publish the simple status string to Facebook.
     * @param statusMessage The status message.
     * @param callback The callback.
     */
    public static void publishStatus(final String statusMessage, Request.Callback callback) {
        Session session = Session.getActiveSession();
        Request request = Request.newStatusUpdateRequest(session, statusMessage, callback);
        request.executeAsync();
    }

    /**
     * Publish the photo at the path with the message to Facebook.
     * @param message The message to add with the photo.
     * @param photoPath The local path of the photo to post.
     * @param callback The callback.
     */
    public static void publishPhoto(final String message, final String photoPath, final Request.Callback callback) {
    	// Run the local work on a separate thread.
    	new Thread() {
    		@Override
    		public void run() {
    			// Load image selected and compress it before sending.
    			int maxSize = ImageHelper.getMaxImageSizeForMemClass();
    			// The bitmap is sampled down to the memory-class limit on both sides before it is
    			// encoded to bytes.
    			Bitmap image = ImageHelper.decodeSampledBitmapFromFile(photoPath, maxSize, maxSize);
                byte[] photoByteArr = ImageHelper.getImageBytes(image);

                // Add parameters to the request of the photo and message.
                Bundle params = new Bundle();
                params.putString(PARAM_MESSAGE, message);
                params.putByteArray(PARAM_PICTURE, photoByteArr);

                Request uploadRequest = new Request(Session.getActiveSession(),
                        FacebookHelper.PATH_ME_PHOTOS,
                        params,
                        HttpMethod.POST,
                        callback);
                uploadRequest.executeAndWait();
    		}
    	}.start();
    }


    /**
     * @return True if the active Facebook Session has all the publish
     *          permissions. False otherwise.
     */
    public static boolean hasPublishPermissions(Context context) {
        Session session = Session.getActiveSession();
        if (session != null) {
            List<String> publishPermissions = getPublishPermissions();
            // An empty or missing publish list returns false, unlike hasAllPermissions, which
            // returns true for an empty query.
            if (publishPermissions != null && publishPermissions.size() > 0) {
                return session.getPermissions().containsAll(publishPermissions);
            }
        }
        return false;
    }

    /**
     * @return The list of Facebook publish permissions.
     */
    private static List<String> getPublishPermissions() {
    	Context context = ZumbaCommerceApplication.getInstance();
    	String[] stringArray = context.getResources().getStringArray(R.array.facebook_publish_permissions);
    	List<String> permissions = null;
    	if (stringArray != null) {
    		permissions = Arrays.asList(stringArray);
    	}
        return permissions;
    }

    /**
     * Request the publish permissions required for the app.
     * @param screen The screen that will handle new permissions callback.
     * @param session The session to request publish permissions for.
     */
    public static void requestPublishPermissions(Object screen, Session session) {
        if (session != null) {
        	Context context = ZumbaCommerceApplication.getInstance();
        	String[] stringArray =
            		context.getResources().getStringArray(R.array.facebook_publish_permissions);
            List<String> publishPermissionsList = Arrays.asList(stringArray);
            Session.NewPermissionsRequest newPermissionsRequest = null;
            
            if(screen instanceof Activity) {
                newPermissionsRequest = new Session.NewPermissionsRequest((Activity)screen, publishPermissionsList);
            } else if(screen instanceof Fragment) {
                newPermissionsRequest = new Session.NewPermissionsRequest((Fragment)screen, publishPermissionsList);
            }
            // Permission results come back with REAUTH_ACTIVITY_CODE, so the screen's result
            // handling must recognise this code.
            newPermissionsRequest
                    .setRequestCode(FacebookHelper.REAUTH_ACTIVITY_CODE);
            session.requestNewPublishPermissions(newPermissionsRequest);
        }
    }

    /**
     * Shows the error dialog with the built-in positive-button actions.
     */
    public static void handleError(final Object screen, final FacebookRequestError error) {
        handleError(screen, error, null);
    }

    public static void handleError(final Object screen, final FacebookRequestError error, AlertDialogHostInterface hostInterface) {
        final Context context = ZumbaCommerceApplication.getInstance();
        String errorMessage = "";
        if (error == null) {
            errorMessage = context.getString(R.string.error_dialog_default_text);
        } else {
            // Maps the SDK error category to a user message. THROTTLING uses the same message as
            // SERVER.
            switch (error.getCategory()) {
                case AUTHENTICATION_RETRY:
                    // If the SDK says the user should be notified, the user-action text is left
                    // empty. Otherwise the error's user-action message is inserted.
                    String userAction = (error.shouldNotifyUser()) ?
                            "" : context.getString(error.getUserActionMessageId());
                    errorMessage = context.getString(R.string.error_authentication_retry, userAction);
                    break;

                case AUTHENTICATION_REOPEN_SESSION:
                    errorMessage = context.getString(R.string.error_authentication_reopen);
                    break;

                case PERMISSION:
                    errorMessage = context.getString(R.string.error_permission);
                    break;

                case SERVER:
                case THROTTLING:
                    errorMessage = context.getString(R.string.error_server);
                    break;

                case BAD_REQUEST:
                    errorMessage = context.getString(R.string.error_bad_request, error.getErrorMessage());
                    break;

                default:
                    errorMessage = context.getString(R.string.error_unknown, error.getErrorMessage());
                    break;
            }
        }

        AlertDialogHostInterface innerInterface = new AlertDialogHostInterface() {
            @Override
            public boolean onAlertDialogPositiveButtonPressed(String tag, DialogInterface dialog, int which) {
                // Without an error there is no category specific action.
                if (error == null) {
                    return false;
                }
                // A button handler returns true only for the categories that take an action here.
                switch (error.getCategory()) {
                    case AUTHENTICATION_RETRY:
                        String mobileUrl = context.getString(R.string.facebook_mobile_url);
                        Uri uri = Uri.parse(mobileUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Opens the Facebook mobile site so the user can fix their login there.
                        // The application context starts it in a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return true;
                    case AUTHENTICATION_REOPEN_SESSION:
                        closeAndClearSession(Session.getActiveSession());
                        return true;
                    case PERMISSION:
                        // For a permission error, the publish permissions are requested again for
                        // the same screen.
                        requestPublishPermissions(screen, Session.getActiveSession());
                        return true;
                    default:
                        return false;
                }
            }
            @Override
            public boolean onAlertDialogNegativeButtonPressed(String tag, DialogInterface dialog, int which) {
                return false;
            }
        };
        // A caller-supplied interface replaces the built-in one entirely, so the category actions
        // above do not run.
        hostInterface = (hostInterface == null) ? innerInterface : hostInterface;

        Bundle args = new Bundle();
        args.putString("Tag", FacebookHelper.TAG_FACEBOOK_ERROR_DIALOG);
        args.putString("Title", context.getString(R.string.error_dialog_title));
        args.putString("Positive Button Text", context.getString(R.string.error_dialog_button_text));
        args.putString("Message", errorMessage);
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.factory(args);
        alertDialogFragment.setHostInterface(hostInterface);


        FragmentManager fragmentMgr = null;
        // Only a FragmentActivity or a support Fragment has a fragment manager here. For any other
        // screen type no dialog is shown.
        if (screen instanceof FragmentActivity) {
            fragmentMgr = ((FragmentActivity) screen).getSupportFragmentManager();
        } else if (screen instanceof Fragment) {
            fragmentMgr = ((Fragment) screen).getFragmentManager();
        }
        if (fragmentMgr != null) {
            fragmentMgr.beginTransaction()
                    .add(alertDialogFragment, FacebookHelper.TAG_FACEBOOK_ERROR_DIALOG)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Handle FB specific exceptions
     * @param context the context
     * @param session the session
     * @param state the state
     * @param exception the exception
     * @param fm the fm
     * @return True if the exception was handled, False otherwise
     */
    public static boolean onSessionStateChange(Context context, Session session, SessionState state,
    		Exception exception, FragmentManager fm) {
    	boolean handled = false;
    	// Cancelling the login or refusing authorization closes the session and shows the
    	// permission dialog.
    	if(exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException) {
    		closeAndClearSession(session);
    		//make a dialog telling them that permissions are needed
    		Bundle args = new Bundle();
    		args.putString("Tag", TAG_FACEBOOK_ACTION_CANCELED_ERROR_DIALOG);
    		args.putString("Title", context.getString(R.string.facebook_error_dialog_title));
    		args.putString("Message", context.getString(R.string.permission_not_granted));
    		args.putString("Positive Button Text", context.getString(R.string.dialog_ok));
    		AlertDialogFragment adf = AlertDialogFragment.factory(args);
    		if(fm != null) {
    			fm.beginTransaction()
    				.add(adf, TAG_FACEBOOK_ACTION_CANCELED_ERROR_DIALOG)
    				.commit();
    		}
    		// The exception counts as handled even when fm is null and no dialog is shown.
    		handled = true;
    	}
    	return handled;
    }
    
    /**
     * Close the session and clear the session values.
     * @param session The session to close.
     */
    public static void closeAndClearSession(Session session) {
    	if(session != null) {
    		session.closeAndClearTokenInformation();
    	}
        // The active session is always cleared, even when the argument is null or is not the
        // active session.
        Session.setActiveSession(null);
    }



    /**
     * Check if the first list of permissions contains all the permissions in
     * the second list of permissions (query).
     * @param permissions A list of the current permissions of the user.
     * @param query A list of permissions queried.
     * @return True if the permissions list contains all the permissions in the query list.
     */
    private static boolean hasAllPermissions(List<String> permissions, List<String> query) {
    	boolean hasAllPermissions = true;
    	// A null list gives false. If the query has more entries than the granted list, the result
    	// is false without scanning. An empty query with a non-null list gives true. For example,
    	// granted [a, b] with query [b] gives true, and query [b, c] gives false.
    	if (permissions != null && query != null && permissions.size() >= query.size()) {
    		// Verify all permissions in query are in the permissions list.
    		for (int queryIndex = 0; queryIndex < query.size(); queryIndex++) {
    			boolean hasThisPermission = false;
    			// The inner scan stops at the first match for the current query entry.
    			for (int permissionIndex = 0; permissionIndex < permissions.size() && !hasThisPermission;
    					permissionIndex++) {
    				if (permissions.get(permissionIndex).equals(query.get(queryIndex))) {
    					hasThisPermission = true;
    				}
    			}
    			// Check whether this permission was found in the permissions list.
    			hasAllPermissions &= hasThisPermission;
    		}
    	} else {
    		// Since the parameters are not correct, there is no way to verify
    		// that the permissions queried are correct.
    		hasAllPermissions = false;
    	}
    	return hasAllPermissions;
    }

    /**
     * Return whether the Facebook Android app is installed on this device.
     * It additionally checks that the version is at least 1.8.
     * @param packageManager The package manager.
     * @return True if the Facebook app is installed, false otherwise.
     */
    public static boolean isAppInstalled(PackageManager packageManager) {
    	PackageInfo packageInfo;
		try {
			// The Facebook app counts as installed only at version 1.8 or later. A missing package
			// throws and is caught below, returning false.
			packageInfo = packageManager.getPackageInfo(FacebookHelper.FACEBOOK_PACKAGE_NAME,
		                PackageManager.GET_ACTIVITIES);
		    if (packageInfo != null) {
		    	String versionName = packageInfo.versionName;
		    	if (versionName != null) {
		    		String[] vNameSplit = versionName.split("\\.");
		    		if (vNameSplit != null && vNameSplit.length > 0) {
		    			// Only the first two dot-separated parts are compared as integers. For
		    			// example, "1.8.2" is accepted, "2.0" is accepted, "1.7.9" is rejected,
		    			// and a bare "1" is rejected because there is no minor part.
		    			int majorVersion = Integer.parseInt(vNameSplit[0]);
		    			// Return true if the major version is greater than 1.
		    			if (majorVersion > 1) {
		    				return true;
		    			}
		    			// Return true if the major version is 1 and the next minor version is 8 or greater.
		    			if (majorVersion == 1 && vNameSplit.length > 1) {
		    				// A part that is not a number, such as "8a", makes parseInt throw, and
		    				// the method returns false.
		    				int minorVersion = Integer.parseInt(vNameSplit[1]);
		    				if (minorVersion >= 8) {
		    					return true;
		    				}
		    			}
		    		}
		    	}
		    }
		} catch (Exception e) {
			// Nothing to do since package info was not found.
		}
		return false;
    }

    /**
     * Show the dialog stating that the app is not installed.
     * @param fragmentMgr the fragmentMgr
     * @param hostInterface the host interface
     */
    public static void showAppNotInstalledDialog(FragmentManager fragmentMgr, AlertDialogHostInterface hostInterface) {
    	Context context = ZumbaCommerceApplication.getInstance();
    	Bundle args = new Bundle();
    	// The same tag names the fragment and is passed in the arguments, so the host interface
    	// can tell which dialog fired.
    	args.putString("Tag", FacebookHelper.TAG_FACEBOOK_NOT_INSTALLED_DIALOG);
    	args.putString("Title", context.getString(R.string.dialog_error));
    	args.putString("Positive Button Text", context.getString(R.string.dialog_ok));
    	args.putString("Negative Button Text", context.getString(R.string.dialog_cancel));
    	args.putString("Message", context.getString(R.string.facebook_app_not_installed));
    	AlertDialogFragment adf = AlertDialogFragment.factory(args);
    	// The host interface decides what the positive and negative buttons do, for example
    	// whether to call installFromGooglePlay.
    	adf.setHostInterface(hostInterface);
    	if(fragmentMgr != null) {
    		fragmentMgr.beginTransaction()
                    .add(adf, TAG_FACEBOOK_NOT_INSTALLED_DIALOG)
                    .commit();
    	}
    }

    /**
     * Open the Google Play Store on the application details screen
     * for the Facebook application.
     * @param context The application or calling screen context.
     */
    public static void installFromGooglePlay(Context context) {
        // Install/Update Facebook through Google Play.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The Facebook package name is appended as the store's id query value.
        intent.setData(Uri.parse(PLAY_STORE_URL + FACEBOOK_PACKAGE_NAME));
        // With a null context the intent is built but not started.
        if (context != null) {
            context.startActivity(intent);
        }
    }
    
    /**
     * Show a dialog indicating that the email provided by Facebook with the
     * user's account already exists in the system.
     */
    public static void showEmailAlreadyExistsDialog(FragmentManager fragmentMgr) {
    	Context context = ZumbaCommerceApplication.getInstance();
    	Bundle args = new Bundle();
    	args.putString("Tag", FacebookHelper.TAG_FACEBOOK_EMAIL_ALREADY_EXISTS_DIALOG);
    	args.putString("Title", context.getString(R.string.dialog_error));
    	args.putString("Positive Button Text", context.getString(R.string.dialog_ok));
    	args.putString("Message", context.getString(R.string.facebook_email_already_exists));
    	AlertDialogFragment adf = AlertDialogFragment.factory(args);
    	//don't need a host interface --> we display a simple message
    	if(fragmentMgr != null) {
    		fragmentMgr.beginTransaction()
                    .add(adf, FacebookHelper.TAG_FACEBOOK_EMAIL_ALREADY_EXISTS_DIALOG)
                    .commit();
    	}
    }

    /**
     * Interface for an object returning the complete or failure
     * for the Facebook Me Request.
     */
    public interface FacebookMeRequestOwner {
    	/**
    	 * Complete the Facebook me request with the user and response.
    	 * @param session The Facebook session.
    	 * @param user The Facebook Graph User from the me request.
    	 * @param response The Facebook response from the me request.
    	 */
    	public void onFacebookMeRequestComplete(Session session, GraphUser user, Response response);
    }

    /**
     * Receives session state changes forwarded by handleStatusCallback.
     */
    public interface StatusCallbackHandler {
        /**
         * the status call back method
         * @param session the session
         * @param state the state
         * @param exception the exception
         */
        public void handleOnSessionStateChange(Session session, SessionState state, Exception exception);
        /**
         *
         * @return the Fragment Manager if there is one in the face book status callback
         */
        public FragmentManager getFragmentMgr();
    }
}
