/*
 * Lists the payment methods of one type, credit card or gift card, chosen by the argument passed
 * to newInstance. The type is kept in saved instance state so it survives recreation. It selects
 * the action-bar menu, the message for the add action and the strings shown in the list. Tapping a
 * row or the add action shows a short toast.
 */
package com.meldetor.commerce.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.twotoasters.android.hoot.HootRequest;
import com.meldetor.commerce.android.R;

public final class PaymentMethodFragment extends BaseFragment {
	private static final String KEY_PAYMENT_METHOD = "payment_method";
	private static final String KEY_CONTENT = "TestFragment:Content";

	/**
	 * getMenuId and getAddMessageId return this for an unknown type, telling callers to skip the
	 * menu or the message.
	 */
	private static final int INVALID_ID = -1;

	/**
	 * Values for mPaymentType. NUM_PAYMENT_METHODS is how many such types there are.
	 */
	public static final int TYPE_CREDIT_CARD = 0;
	public static final int TYPE_GIFT_CARD = 1;

	public static final int NUM_PAYMENT_METHODS = 2;

	private int mPaymentType;
	private ListView mPaymentList;

	private HootRequest mPaymentInfoRequest;

	public static PaymentMethodFragment newInstance(int paymentType) {
		PaymentMethodFragment fragment = new PaymentMethodFragment();

		Bundle args = new Bundle();
		args.putInt(KEY_PAYMENT_METHOD, paymentType);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required so that onCreateOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);

		Bundle args = getArguments();
		if (args != null) {
			mPaymentType = args.getInt(KEY_PAYMENT_METHOD, TYPE_CREDIT_CARD);
		}
		// When both exist, saved state overrides the arguments.
		if (savedInstanceState != null) {
			mPaymentType = savedInstanceState.getInt(KEY_PAYMENT_METHOD, TYPE_CREDIT_CARD);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_payment_method, null);

		mPaymentList = (ListView) view.findViewById(R.id.payment_list);
		int dividerHeight = 0;
		// A divider height of zero hides the lines between rows.
		mPaymentList.setDividerHeight(dividerHeight);
		mPaymentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The toast shows a 1-based row number, e.g. position 0 shows row 1.
				Toast.makeText(getActivity(), "TODO: Delete payment method on row " + (position + 1), Toast.LENGTH_SHORT)
						.show();
			}
		});

		// TODO: Placeholder card data; replace with real payment methods.
		String[] cards = getCards();
		// Each row inflates item_payment_method and places its string in the text_list_item view.
		ArrayAdapter<String> cardAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_payment_method,
				R.id.text_list_item, cards);
		mPaymentList.setAdapter(cardAdapter);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this back.
		outState.putInt(KEY_PAYMENT_METHOD, mPaymentType);
	}

	@Override
	public int getActionBarTitleRes() {
		return R.string.payment_info_actionbar_title;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		int menuResId = getMenuId();
		// An unknown type gets no menu.
		if (menuResId != INVALID_ID) {
			inflater.inflate(menuResId, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();

		// TODO: Replace this with actual functionality.
		if (itemId == R.id.actionbar_plus) {
			int msgId = getAddMessageId();
			if (msgId != INVALID_ID) {
				Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
			}
		} else {
			// Items other than the plus button go to the superclass, and its result is returned.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	// =========================================================================
	// Private methods
	// =========================================================================

	private int getMenuId() {
		int menuRes = 0;

		switch (mPaymentType) {
		case TYPE_CREDIT_CARD:
			menuRes = R.menu.fragment_credit_cards;
			break;
		case TYPE_GIFT_CARD:
			menuRes = R.menu.fragment_gift_cards;
			break;
		default:
			menuRes = INVALID_ID;
		}

		return menuRes;
	}

	private int getAddMessageId() {
		int msgId = 0;

		switch (mPaymentType) {
		case TYPE_CREDIT_CARD:
			msgId = R.string.payment_actionbar_add_credit_card_title;
			break;
		case TYPE_GIFT_CARD:
			msgId = R.string.payment_actionbar_add_gift_card_title;
			break;
		default:
			msgId = INVALID_ID;
		}

		return msgId;
	}

	/**
	 * Returns the fixed strings for the current type. Any type other than the two known ones gives
	 * null.
	 */
	private String[] getCards() {
		String[] cards = {};
		// TODO: Use real card data here.
		String[] creditCards = { "VISA ****0129", "VISA ****1234", "VISA ****6789" };
		String[] giftCards = { "GIFT CARD 1234", "GIFT CARD 4567", "GIFT CARD 7890" };

		switch (mPaymentType) {
		case TYPE_CREDIT_CARD:
			cards = creditCards;
			break;
		case TYPE_GIFT_CARD:
			cards = giftCards;
			break;
		default:
			cards = null;
		}

		return cards;
	}
}
