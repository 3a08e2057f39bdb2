/*
 * Shows the main menu: a background image picked at random and a list of rows whose taps go to the
 * host activity through MainMenuHostInterface, which onAttach requires. Each onResume applies the
 * background, sets its image matrix once the view has been laid out, and rebuilds the list. The
 * background choice, the last full-screen size, the matrix and the GCD flag are static, so every
 * instance shares them. A partially visible instance sizes its background from the size that an
 * earlier full-screen instance recorded. setGcdState rebuilds the list only when the GCD row's
 * visibility changes.
 */
package com.meldetor.commerce.android.fragment;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.data.GcdState;
import com.meldetor.commerce.android.utility.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class MainMenuFragment extends BaseFragment {
	public static final String TAG = MainMenuFragment.class.getSimpleName();
	/**
	 * toString on a Class gives "class " plus the fully qualified name, so this key differs from
	 * TAG, which is the simple name.
	 */
	public final static String FRAGMENT_KEY_MAIN_MENU = MainMenuFragment.class.toString();

	private final static int BACKGROUND_NOT_SELECTED = -1;
	private final static String KEY_PARTIALLY_VISIBLE = "partially_visible";
	private final static String KEY_GCD_VISIBLE = "gcd_visible";
	/**
	 * Static, so the chosen background stays the same across instances and recreations for as long
	 * as the process lives. It holds -1 until the first onResume.
	 */
	private static int _backgroundSelected = BACKGROUND_NOT_SELECTED;
	/**
	 * Width and height of the background view, recorded during a layout pass while the fragment is
	 * not partially visible. Both stay -1 until that happens, and the layout listener checks for
	 * this.
	 */
	private static int mCachedFullWidth = -1;
	private static int mCachedFullHeight = -1;
	/**
	 * One matrix shared by all instances. It is reset and rebuilt on each layout pass before being
	 * set on the view.
	 */
	private static Matrix bgMatrix = new Matrix();
	/**
	 * Static, so the last value from arguments or setGcdState applies to every instance, including
	 * the check-in balloon on the find-a-class row.
	 */
	private static boolean mGcdVisible = false;
	private boolean mPartiallyVisible = false;

	/**
	 * Create a new instance of {@link MainMenuFragment}, providing various
	 * arguments.
	 * 
	 * @param partiallyVisible
	 *            Whether or not the activity will be partially visible.
	 * 
	 * @param gcdVisible
	 *            Whether or not GCD should be visible as an option.
	 * 
	 * @return A new instance of {@link MainMenuFragment}
	 */
	public static Fragment newInstance(boolean partiallyVisible, boolean gcdVisible) {

		MainMenuFragment mainMenuFragment = new MainMenuFragment();
		Bundle args = new Bundle();
		// onCreate reads these arguments back. Fragment arguments are restored when the system
		// recreates the fragment, so both flags survive recreation.
		args.putBoolean(KEY_PARTIALLY_VISIBLE, partiallyVisible);
		args.putBoolean(KEY_GCD_VISIBLE, gcdVisible);
		mainMenuFragment.setArguments(args);
		return mainMenuFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read input arguments
		Bundle args = getArguments();
		if (args != null) {
			mPartiallyVisible = args.getBoolean(KEY_PARTIALLY_VISIBLE, false);
			// Writes the static field, so this changes the flag for every instance, not only this
			// one.
			mGcdVisible = args.getBoolean(KEY_GCD_VISIBLE, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_menu, null);
	}

	private void _selectRandomBackground(View view) {
		if (_backgroundSelected == BACKGROUND_NOT_SELECTED) {
			// Math.random() returns a value in [0, 1), so this gives 0 to 4, one value per
			// background, and the default branch is never reached.
			int random = (int) Math.floor(Math.random() * 5);

			switch (random) {
			case 0:
				_backgroundSelected = R.drawable.background1;
				break;
			case 1:
				_backgroundSelected = R.drawable.background2;
				break;
			case 2:
				_backgroundSelected = R.drawable.background3;
				break;
			case 3:
				_backgroundSelected = R.drawable.background4;
				break;
			case 4:
				_backgroundSelected = R.drawable.background5;
				break;
			default:
				break;
			}
		}

		ImageView bgImageView = (ImageView) view.findViewById(R.id.background);
		// Decoding a large background can throw OutOfMemoryError. In that case the view gets plain
		// black instead, and if setImageResource threw, the layout listener is not registered.
		try {
			bgImageView.setImageResource(_backgroundSelected);
			bgImageView.setImageMatrix(bgMatrix);
			setupBackgroundSizeAndPosition(view);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "out of memory - falling back to black background for main menu fragment");
			bgImageView.setImageDrawable(new ColorDrawable(getResources().getColor(android.R.color.black)));
		}
	}

	/**
	 * Adds a global-layout listener that runs after the view has been measured. It scales the
	 * background so it covers a square whose side is the larger of the target width and the view
	 * height, then centres it.
	 */
	private void setupBackgroundSizeAndPosition(View view) {
		final ImageView bgImageView = (ImageView) view.findViewById(R.id.background);
		ViewTreeObserver observer = bgImageView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Width
				float imgSize;
				Drawable d = bgImageView.getDrawable();
				if (d != null) {
					// Only the intrinsic width is used, so the image is scaled as if it were
					// square. When no drawable is set, 1280 is used instead.
					imgSize = d.getIntrinsicWidth();
				} else {
					imgSize = 1280f;
				}
				int parentWidth = bgImageView.getWidth();
				int parentHeight = bgImageView.getHeight();

				int sizeToSetTo = parentWidth;
				// A partially visible view is narrower than the screen, so the cached full-screen
				// size is used: the shorter side in portrait and the longer side in landscape.
				if (mPartiallyVisible) {
					if (ImageHelper.isPortrait(getActivity())) {
						sizeToSetTo = Math.min(mCachedFullWidth, mCachedFullHeight);
					} else {
						sizeToSetTo = Math.max(mCachedFullWidth, mCachedFullHeight);
					}

					// If cached sizes haven't been set, fullscreen will be -1.
					// So, let's use a different method to grab it.
					if (sizeToSetTo == -1) {
						Point dimensions = ImageHelper.getScreenDimensions(getActivity());
						if (ImageHelper.isPortrait(getActivity())) {
							sizeToSetTo = dimensions.x;
						} else {
							sizeToSetTo = dimensions.y;
						}
					}
				} else {
					// Only a full-screen layout records the size, so that later partially visible
					// instances have a width to match.
					mCachedFullWidth = parentWidth;
					mCachedFullHeight = parentHeight;
				}

				// Example: intrinsic width 1280 and a full-screen view of 720 by 1280. Then
				// sizeToSetTo is 720, scale is max(720, 1280) / 1280 = 1.0, horizontalOffset is
				// (1280 - 720) / -2 = -280 and verticalOffset is 0, so the image is centred with
				// 280 pixels cut from each side.
				float scale = Math.max(sizeToSetTo, parentHeight) / imgSize;

				// Horizontal translation.
				// The box to create a crop region is as large as the larger
				// dimension between the width and height.
				float horizontalOffset = ((scale * imgSize - sizeToSetTo)) / -2;
				float verticalOffset = ((scale * imgSize - parentHeight)) / -2;

				// The reset is needed because postScale and postTranslate compose onto whatever
				// the matrix already holds, and this shared matrix is rebuilt on every layout
				// pass.
				bgMatrix.reset();
				bgMatrix.postScale(scale, scale);
				bgMatrix.postTranslate(horizontalOffset, verticalOffset);
				bgImageView.setImageMatrix(bgMatrix);
			}
		});
	}

	/**
	 * Adds rows in a fixed order that MainMenuAdapter.getItemViewType depends on: position 0 is
	 * the header and position 1 is find-a-class, so any new row must come after these two.
	 */
	private void _setupMenuList(View view) {
		ListView listView = (ListView) view.findViewById(R.id.main_menu);

		// Build ArrayList of all the button data for setting up adapter
		List<MainMenuButton> buttons = new ArrayList<MainMenuButton>();

		MainMenuButton menuButton = null;

		// This entry has no icon or label. It is drawn as the header row, and tapping it calls
		// onZumbaLogoClicked.
		menuButton = new MainMenuButton() {
			void onClick(View v) {
				getHostInterface().onZumbaLogoClicked(v);
			}
		};
		buttons.add(menuButton);

		menuButton = new MainMenuButton() {
			void onClick(View v) {
				getHostInterface().showFindClass(v);
			}
		};
		menuButton.setIconResourceId(R.drawable.ic_start_find);
		menuButton.setLabelResourceId(R.string.main_menu_find_a_class);
		buttons.add(menuButton);

		// Added only when GCD is visible, which moves the shop and account rows down one position.
		if (mGcdVisible) {
			menuButton = new MainMenuButton() {
				void onClick(View v) {
					getHostInterface().showGreatCalorieDrive(v);
				}
			};
			menuButton.setIconResourceId(R.drawable.ic_start_gcd);
			menuButton.setLabelResourceId(R.string.main_menu_gcd);
			buttons.add(menuButton);
		}

		menuButton = new MainMenuButton() {
			void onClick(View v) {
				getHostInterface().showShop(v);
			}
		};
		menuButton.setIconResourceId(R.drawable.ic_start_cart);
		menuButton.setLabelResourceId(R.string.main_menu_shop);
		buttons.add(menuButton);

		menuButton = new MainMenuButton() {
			void onClick(View v) {
				getHostInterface().showMyAccount(v);
			}
		};
		menuButton.setIconResourceId(R.drawable.ic_start_account);
		menuButton.setLabelResourceId(R.string.main_menu_my_account);
		buttons.add(menuButton);

		// Set the adapter
		listView.setAdapter(new MainMenuAdapter(buttons));

		// Set the click listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each item is a MainMenuButton, so a tap runs the onClick that the row's own
				// anonymous subclass defines.
				MainMenuButton button = (MainMenuButton) parent.getItemAtPosition(position);
				button.onClick(view);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		View view = getView();

		// Runs on every resume. The background is picked only once, but its layout listener and
		// the whole list are set up again each time.
		_selectRandomBackground(view);
		_setupMenuList(view);
	}

	/**
	 * Does nothing if the view or the list does not exist yet. offset is the distance in pixels
	 * from the top of the list.
	 */
	public void scrollTo(int position, int offset) {
		View view = getView();
		if (view != null) {
			ListView lv = (ListView) view.findViewById(R.id.main_menu);
			if (lv != null) {
				lv.smoothScrollToPositionFromTop(position, offset);
			}
		}
	}

	public MainMenuHostInterface getHostInterface() {
		// The cast succeeds while the fragment is attached, because onAttach rejects hosts that do
		// not implement the interface.
		return (MainMenuHostInterface) getActivity();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof MainMenuHostInterface)) {
			throw new Fragment.InstantiationException("Host activity does not implement MainMenuHostInterface", null);
		}

	}

	@Override
	public int getActionBarTitleRes() {
		return NO_ACTIONBAR_TITLE;
	}

	public boolean isPartiallyVisible() {
		return mPartiallyVisible;
	}

	public void setPartiallyVisible(boolean partiallyVisible) {
		// Only sets the flag. The background matrix uses it on the next layout pass.
		mPartiallyVisible = partiallyVisible;
	}

	public boolean isGcdVisible() {
		return mGcdVisible;
	}

	public void setGcdState(int gcdState) {
		boolean gcdVisible = GcdState.isGcdVisible(gcdState);
		// XOR is true only when the old and new values differ, e.g. false ^ true. An unchanged
		// state leaves the list alone.
		boolean changed = (mGcdVisible ^ gcdVisible);
		mGcdVisible = gcdVisible;
		if (changed) {
			_setupMenuList(getView());
		}

	}

	/**
	 * Nested classes
	 * 
	 * Define types that the main menu adapter and list view use for inflating
	 * views so we can manipulate this in code rather than xml and manage view ID
	 * finding.
	 */

	abstract private class MainMenuButton {
		/**
		 * Each row supplies its click action through an anonymous subclass. The icon and label
		 * stay 0 when they are never set, as for the header.
		 */
		abstract void onClick(View v);

		private int iconResourceId;
		private int labelResourceId;

		public int getIconResourceId() {
			return iconResourceId;
		}

		public int getLabelResourceId() {
			return labelResourceId;
		}

		public void setIconResourceId(int iconResourceId) {
			this.iconResourceId = iconResourceId;
		}

		public void setLabelResourceId(int labelResourceId) {
			this.labelResourceId = labelResourceId;
		}
	}

	private class MainMenuAdapter extends BaseAdapter {
		/**
		 * View types must lie in the range 0 to getViewTypeCount() - 1, so these run from 0 to 2.
		 */
		private final int VIEW_HEADER = 0;
		private final int VIEW_BUTTON = 1;
		private final int VIEW_BUTTON_FINDCLASS = 2;

		private List<MainMenuButton> buttons;

		MainMenuAdapter(List<MainMenuButton> buttons) {
			super();
			this.buttons = buttons;
		}

		@Override
		public int getCount() {
			return buttons.size();
		}

		@Override
		public Object getItem(int position) {
			return buttons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// Because getItemViewType and getViewTypeCount are overridden, ListView only passes
			// back a recycled view of this position's type, so a non-null convertView already has
			// the right layout.
			if (view == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				switch (getItemViewType(position)) {
				case VIEW_HEADER:
					view = inflater.inflate(R.layout.item_main_menu_header, null);
					break;
				case VIEW_BUTTON:
					view = inflater.inflate(R.layout.item_main_menu_button, null);
					break;
				// Uses the same layout as the other buttons. The separate type only marks the row
				// that may show the check-in balloon.
				case VIEW_BUTTON_FINDCLASS:
					view = inflater.inflate(R.layout.item_main_menu_button, null);
					break;
				}
			}

			boolean gcdActive = false;
			switch (getItemViewType(position)) {
			// There is no break here: this case sets the flag and then falls through into the
			// VIEW_BUTTON binding. The header case binds nothing.
			case VIEW_BUTTON_FINDCLASS:
				// the find class button shows the check-in balloon only while GCD is active
				gcdActive = mGcdVisible;
			case VIEW_BUTTON:
				MainMenuButton button = (MainMenuButton) getItem(position);
				ImageView icon = (ImageView) view.findViewById(R.id.icon);
				TextView label = (TextView) view.findViewById(R.id.label);
				icon.setImageResource(button.getIconResourceId());
				label.setText(button.getLabelResourceId());

				// show the check in balloon based on the gcd active flag and if its a VIEW_BUTTON_FINDCLASS
				view.findViewById(R.id.label_checkin).setVisibility(gcdActive ? View.VISIBLE : View.GONE);

				break;
			}

			return view;
		}

		@Override
		public int getItemViewType(int position) {
			// The type depends on position alone and matches the order in which _setupMenuList
			// adds rows.
			switch (position) {
			case 0:
				return VIEW_HEADER;
			case 1:
				return VIEW_BUTTON_FINDCLASS;
			default:
				return VIEW_BUTTON;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}
	}
}
