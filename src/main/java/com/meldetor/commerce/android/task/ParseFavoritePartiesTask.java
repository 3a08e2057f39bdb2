/*
 * Builds a new favorite-classes response in which each party carries exactly one class, off the UI
 * thread. The result goes to a weakly held owner. A party with several classes becomes several
 * party copies, each with cloned attributes and one cloned class.
 */
package com.meldetor.commerce.android.task;

import com.meldetor.commerce.android.api.FavoriteClassesResponse;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.data.DataSourceType;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ParseFavoritePartiesTask extends ThreadPoolAsyncTask<FavoriteClassesResponse, Void, Serializable> {

  public interface ParseFavoritePartiesTaskOwner {
    public void onParseFavoritePartiesPostExecute(Serializable obj);
  }

  private final WeakReference<ParseFavoritePartiesTaskOwner> ownerRef;

  public ParseFavoritePartiesTask(ParseFavoritePartiesTaskOwner owner) {
    ownerRef = new WeakReference<ParseFavoritePartiesTaskOwner>(owner);
  }

  @Override
  protected Serializable doInBackground(FavoriteClassesResponse... params) {
    FavoriteClassesResponse retval = null;
    // Cancellation or a missing argument yields null, not an empty response.
    if (!isCancelled() && params != null && params.length > 0) {
      retval = new FavoriteClassesResponse();
      // The flattened result is marked as coming from the network, whatever the input's source.
      retval.setDataSourceType(DataSourceType.Network);
      ArrayList<Party> favorites = new ArrayList<Party>();
      FavoriteClassesResponse input = params[0];
      // A null input still yields a response, with an empty favorites array.
      if (input != null) {
        // Flatten each party into one copy per class
        for (Party inputParty : input.getFavorites()) {
          ZumbaClass[] classes = inputParty.getClasses();
          if (classes != null) {
            for (ZumbaClass inputClass : classes) {
              if (inputClass != null) {
                // Example: party A with classes [c1, null, c2] and party B with null classes
                // produce two entries, both copies of A, holding c1 and c2. B is dropped.
                Party outputParty = inputParty.clonePartyAttributes();
                ZumbaClass outputClass = (ZumbaClass) inputClass.clone();
                outputParty.setClazz(outputClass);
                favorites.add(outputParty);
              }
            }
          }
        }
      }
      Party[] flattenedFavorites = new Party[favorites.size()];
      favorites.toArray(flattenedFavorites);
      retval.setFavorites(flattenedFavorites);
    }
    return retval;
  }

  @Override
  protected void onPostExecute(Serializable obj) {
    // The owner is called only if the task was not cancelled and the owner has not been collected.
    if (!isCancelled() && ownerRef != null && ownerRef.get() != null) {
      ownerRef.get().onParseFavoritePartiesPostExecute(obj);
    }

  }
}
