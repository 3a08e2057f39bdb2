package com.meldetor.commerce.android.utility;

import com.twotoasters.android.hoot.HootRequest;
import com.meldetor.commerce.android.api.UserInfoApiListener;
import com.meldetor.commerce.android.api.ZumbaApiHelper;

public class SignInSignUpHelper {

    /** 
     * Initiate a call to the Zumba API to retrieve user info
     * @param requestOwner {@link com.meldetor.commerce.android.api.UserInfoApiListener.UserInfoRequestOwner} 
     * that will be notified after a response is received
     * @param authToken
     * auth token for communicating with the webservice
     */
    public static void fetchUserInfo(UserInfoApiListener.UserInfoRequestOwner requestOwner, String authToken) {
      UserInfoApiListener userInfoApiListener = new UserInfoApiListener(requestOwner);
      ZumbaApiHelper apiHelper = ZumbaApiHelper.getInstance();
      // A new request is made per call, so concurrent fetches do not share a listener.
      HootRequest request = apiHelper.getHootInstance().createRequest();
      // The listener is bound before the call is issued, so the response reaches requestOwner.
      request.bindListener(userInfoApiListener);
      apiHelper.fetchUserInfo(request, authToken);
    }
  
}
