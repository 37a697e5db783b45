/*
 * Turns application tracking events into Google Analytics hits sent through one tracker.
 * trackEvent routes each event to a category and a handler: most become plain event hits, while
 * purchase, product and screen events build ecommerce or screen-view hits. A session-data event
 * stores the user's data and puts the user id on the tracker; from then on, every plain event hit
 * carries seven custom dimensions derived from that data. Events missing from the switch send
 * nothing.
 */
package com.gartenex.android.google.service.impl;

import android.text.TextUtils;

import com.gartenex.android.R;
import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyVTestChartData;
import com.gartenex.android.core.managers.tracking.ITracker.Category;
import com.gartenex.android.core.managers.tracking.ITracker.Event;
import com.gartenex.android.core.service.backend.response.PurchaseProduct;
import com.gartenex.android.core.service.impl.GoogleAnalyticsTrackerService;
import com.gartenex.android.core.ui.util.VisualUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

public class GoogleAnalyticsTrackerServiceImpl implements GoogleAnalyticsTrackerService {

	/**
	 * Created once in the constructor; the screen name and user id set on it persist into later
	 * hits.
	 */
	private Tracker mTracker;
	/**
	 * Null until the first SESSION_DATA_UPDATED event, and while it is null, plain event hits are
	 * sent without custom dimensions.
	 */
	private PsyData mPsyData;

	GoogleAnalyticsTrackerServiceImpl() {
		// The analytics logger is set to verbose for every build profile.
		GoogleAnalytics.getInstance(CommonApplication.getAppContext()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		mTracker = GoogleAnalytics.getInstance(CommonApplication.getAppContext()).newTracker(R.xml.global_tracker);
		// The tracker is built from the XML tracker resource and its tracking id is then
		// overwritten with the one the service configuration picks for the build profile, so the
		// configuration value wins.
		mTracker.set("&tid", CommonApplication.getAppContext().getServiceConfiguration().getGaTrackingId());
		mTracker.enableAdvertisingIdCollection(true);
	}

	@Override
	public void trackEvent(Event event, Object... params) {
		switch (event) {
			case APP_LAUNCH:
			case VE_COMPLETE:
			case TRIAL_COMPLETE:
			case WP_GET_STARTED_TAPPED:
			case WP3_VIDEO_TAPPED:
			case QUESTIONNAIRE_PAGE_STARTED:
			case QUESTIONNAIRE_PAGE_COMPLETE:
			case SIGN_UP_TAPPED:
			case REG_COMPLETE:
			case PREPARING_E_TEST_PROCESSING:
			case E_TEST_HP_PAGE_VIEW:
			case E_TEST_HP_START_TAPPED:
			case FORECAST_PAGE_VIEW:
			case FORECAST_MORE_INFO_PAGE_VIEW:
			case FORECAST_GET_STARTED_TAPPED:
			case DR_SHARP_FLOW_COMPLETE:
			case E_TEST_PREPARING_FORECAST:
			case E_TEST_SUMMARY_PAGE_VIEW:
			case E_TEST_ROUND_STARTED:
			case E_TEST_ROUND_COMPLETE:
			case ON_BOARDING_PAYMENT_VIEW:
			case ON_BOARDING_PURCHASE_TAPPED:
			case SKIP_TO_TRIAL_TAPPED:
				handleEvent(Category.ON_BOARDING, event, params);
				break;
			case MY_VISION_HISTORY_PAGE_VIEW:
			case MY_VISION_READING_PAGE_VIEW:
			case MY_VISION_OVERVIEW_PAGE_VIEW:
			case MY_VISION_HISTORY_MORE_INFO_TAPPED:
			case MY_VISION_OVERVIEW_MORE_INFO_TAPPED:
			case MY_VISION_READING_LEGEND_TAPPED:
				handleEvent(Category.MY_VISION, event, params);
				break;
			case PURCHASE_COMPLETE:
				// Needs exactly three params: the product at index 0 and the transaction id at
				// index 2, with index 1 unread. With any other count nothing is sent.
				if (params != null && params.length == 3) {
					handlePurchaseComplete(event, (PurchaseProduct) params[0], (String) params[2]);
				}
				break;
			case PRODUCT_CLICKED:
				// Exactly one param, the product, is required; with any other count the event is
				// ignored.
				if (params != null && params.length == 1) {
					handleProductClicked((PurchaseProduct) params[0]);
				}
				break;
			case UPGRADE_PAGE_VIEW:
			case UPGRADE_PURCHASE_TAPPED:
				handleEvent(Category.UPGRADE, event, params);
				break;
			case PRODUCT_IMPRESSION:
				// Exactly one param, the product, is required; with any other count the event is
				// ignored.
				if (params != null && params.length == 1) {
					handleProductImpression((PurchaseProduct) params[0]);
				}
				break;
			case SESSION_DATA_UPDATED:
				// The first param must be the session data.
				handleSessionDataUpdated((PsyData) params[0]);
				break;
			case TRAINING_SESSION_STARTED:
			case TRAINING_SESSION_COMPLETE:
			case VIDEO_TUTORIAL_STARTED:
			case VIDEO_TUTORIAL_COMPLETE:
				handleEvent(Category.TRAINING_SESSIONS, event, params);
				break;
			case TESTIMONIALS_PAGE_VIEW:
				// Params are not forwarded, so this hit never carries a label or value.
				handleEvent(Category.TESTIMONIALS, event);
				break;
			case HELP_FAQ_PAGE_VIEW:
			case HELP_TUTORIALS_PAGE_VIEW:
			case HELP_TUTORIAL_VIDEO_TAPPED:
			case HELP_FAQ_CATEGORY_TAPPED:
			case HELP_FAQ_HOW_IT_WORKS_TAPPED:
				handleEvent(Category.HELP, event, params);
				break;
			case MENU_TAPPED:
				handleEvent(Category.MENU, event, params);
				break;
			case DRAWER_ITEM_TAPPED:
				handleEvent(Category.DRAWER, event, params);
				break;
			case LOGIN_TAPPED:
			case WP_LOGIN_TAPPED:
			case LOGIN_SUCCEEDED:
			case FORGOT_PASSWORD_TAPPED:
			case SEND_PASSWORD_TAPPED:
				handleEvent(Category.LOGIN, event, params);
				break;
			case HP_PAGE_VIEW:
			case HP_SESSIONS_TAB_TAPPED:
			case HP_SPEED_TAB_TAPPED:
			case HP_SEGMENT_ICON_TAPPED:
			case HP_SEGMENT_TITLE_TAPPED:
			case HP_START_TAPPED:
			case HP_UPGRADE_TAPPED:
			case HP_LOGOUT_TAPPED:
			case HP_CHANGE_PACE_TAPED:
				handleEvent(Category.HP, event, params);
				break;
			case RT_SESSION_STARTED:
			case RT_SESSION_COMPLETE:
			case CS_SESSION_STARTED:
			case CS_SESSION_COMPLETE:
			case VE_SESSION_STARTED:
			case VE_SESSION_COMPLETE:
				handleEvent(Category.VISION_EVALUATIONS, event, params);
				break;
			case SCREEN_VIEW:
				// Expects a single param naming the screen.
				handleScreenView(params);
				break;
			case CUSTOM_GA_EVENT:
				// Expects category, action, label and value as the first four params.
				handleCustomEvent(params);
				break;
			case CHANGE_PACE_UP:
			case CHANGE_PACE_DOWN:
			case CHANGE_PACE_TWO_STEPS_ATTEMPT:
			case CHANGE_PACE_DR_SHARP_CHANGE_BUTTON_CLICK:
			case CHANGE_PACE_SCREEN_VIEW:
				handleEvent(Category.PACE_CHANGE, event, params);
				break;
			case CELEBRATION_SESSION_ONE_PAGE_VIEW:
			case CELEBRATION_MY_VISION_MILESTONE_PAGE_VIEW:
			case CELEBRATION_COLOR_CHANGE_PAGE_VIEW:
			case CELEBRATION_LEVEL_COMPLETE_PAGE_VIEW:
				handleEvent(Category.CELEBRATION, event, params);
				break;
			case TRIAL_SIGN_UP_AFTER_PAYMENT_TAPPED:
			case TRIAL_REGISTRATION_AFTER_PAYMENT_COMPLETE:
			case TRIAL_MENU_LOGOUT_TAPPED:
			case TRIAL_LOGOUT_POPUP_PAGE_VIEW:
			case TRIAL_LOGOUT_POPUP_LOGOUT_TAPPED:
			case TRIAL_LOGOUT_POPUP_SIGN_UP_TAPPED:
			case TRIAL_SING_UP_BUTTON_AFTER_LOGOUT_TAPPED:
			case TRIAL_REGISTRATION_AFTER_LOGOUT_TAPPED:
				handleEvent(Category.TRIAL, event, params);
				break;
		}
	}

	/**
	 * Builds a plain event hit from the category, the event and optional label and value params,
	 * and sends it immediately.
	 */
	private void handleEvent(Category category, Event event, Object... params) {
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		builder = getBuiltBuilder(builder, category, event, params);
		mTracker.send(builder.build());
	}

	private void handleCustomEvent(Object... params) {
		// With fewer than four params nothing is sent, and params after the fourth are ignored.
		// Null or empty strings and a null value are left unset, and these hits never get the
		// session dimensions.
		if (params != null && params.length >= 4) {
			String category = (String) params[0];
			String action = (String) params[1];
			String label = (String) params[2];
			Integer which = (Integer) params[3];
			HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
			if (!TextUtils.isEmpty(category)) {
				eventBuilder.setCategory(category);
			}
			if (!TextUtils.isEmpty(action)) {
				eventBuilder.setAction(action);
			}
			if (!TextUtils.isEmpty(label)) {
				eventBuilder.setLabel(label);
			}
			if (which != null) {
				eventBuilder.setValue(which);
			}
			mTracker.send(eventBuilder.build());
		}
	}

	/**
	 * Category and action come from the enums' string forms. One param sets only the label, and
	 * exactly two also set the value parsed from the second string, so ("Home", "3") gives label
	 * Home and value 3, while a non-numeric second string throws NumberFormatException. Three or
	 * more params set the label only.
	 */
	private EventBuilder getBuiltBuilder(HitBuilders.EventBuilder builder, Category category, Event event, Object... params) {
		builder.setCategory(category.toString());
		builder.setAction(event.toString());
		if (params != null) {
			if (params.length >= 1) {
				String label = (String) params[0];
				builder.setLabel(label);
				if (params.length == 2) {
					long value = Long.parseLong((String) params[1]);
					builder.setValue(value);
				}
			}
		}
		if (mPsyData != null) {
			setUpDimensions(builder, mPsyData);
		}
		return builder;
	}

	/**
	 * Replaces the stored session data. The user id set on the tracker applies to every later hit,
	 * and an INFORMATION / Session / Refreshed event is sent carrying the new dimensions.
	 */
	private void handleSessionDataUpdated(PsyData psyData) {
		mPsyData = psyData;
		mTracker.set("&uid", String.valueOf(psyData.getUserData().getUserProfile().getUserId()));
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		setUpDimensions(builder, mPsyData);
		builder.setCategory(Category.INFORMATION.toString()).setAction("Session").setLabel("Refreshed");
		mTracker.send(builder.build());
	}

	/**
	 * Dimensions 5 and 7 report a negative count as "0", so a total of -1 gives "0" while 12 gives
	 * "12". Dimension 2 is empty when no division matches.
	 */
	private void setUpDimensions(EventBuilder builder, PsyData psyData) {
		builder.setCustomDimension(1, String.valueOf(psyData.getUserData().getUserProfile().getYearOfBirth()))
			.setCustomDimension(2, getVeDivision(psyData))
			.setCustomDimension(3, psyData.getUserData().getUserStatus().getState().toString())
			.setCustomDimension(4, psyData.getUserData().getUserStatus().getProgramStatus().toString())
			.setCustomDimension(5, psyData.getSessionsHistory().getTotal() >= 0 ? "" + psyData.getSessionsHistory().getTotal() : "0")
			.setCustomDimension(6, "" + psyData.getUserData().getUserProfile().getUserId())
			.setCustomDimension(7, psyData.getSegments().getCurrent() >= 0 ? "" + psyData.getSegments().getCurrent() : "0");
	}

	/**
	 * A null product is ignored. The method sends a screen view that lists the product as an
	 * impression in the "Products Screen" list, and the screen name it sets also sticks to later
	 * hits.
	 */
	private void handleProductImpression(PurchaseProduct product) {
		if (product == null) {
			return;
		}
		Product gaProduct = buildGAProduct(product);
		HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder()
			.addImpression(gaProduct, "Products Screen");
		mTracker.setScreenName("ProductsScreen");
		mTracker.send(screenViewBuilder.build());
	}

	/**
	 * Like an impression, but the product is attached with a click action; a null product is
	 * ignored.
	 */
	private void handleProductClicked(PurchaseProduct product) {
		if (product == null) {
			return;
		}
		Product gaProduct = buildGAProduct(product);
		ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK);
		HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder()
			.addProduct(gaProduct)
			.setProductAction(productAction);
		mTracker.setScreenName("ProductsScreen");
		mTracker.send(screenViewBuilder.build());
	}

	/**
	 * A null product sends nothing. Otherwise four hits go out in order: a transaction with zero
	 * tax and shipping, an item with quantity one, a screen view named from this event, and an
	 * event hit.
	 */
	private void handlePurchaseComplete(Event event, PurchaseProduct purchaseProduct, String transactionId) {
		if (purchaseProduct != null) {
			// Price is stored in micro-units; dividing by one million turns 4990000 into 4.99.
			double price = purchaseProduct.getPriceAmountMicro() / 1000000.0;
			// .setRevenue() - Amount of money (excluding shipping and tax) associated with this transaction
			// .setTax()     - The total tax that is associated with this transaction
			// .setShipping()- The total shipping cost associated with this transaction
			mTracker.send(new HitBuilders.TransactionBuilder()
				.setTransactionId(transactionId)
				.setAffiliation("PlayStore")
				.setRevenue(price)
				.setTax(0)
				.setShipping(0)
				.setCurrencyCode(purchaseProduct.getCurrencyCode())
				.build());
			mTracker.send(new HitBuilders.ItemBuilder()
				.setTransactionId(transactionId)
				.setName(purchaseProduct.getTitle())
				.setSku(purchaseProduct.getSku())
				.setCategory(purchaseProduct.getType())
				.setPrice(price)
				.setQuantity(1)
				.setCurrencyCode(purchaseProduct.getCurrencyCode())
				.build());

			handleScreenView(event.toString());
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
			builder.setCategory(purchaseProduct.getType());
			builder.setAction(event.toString());
			builder.setLabel(purchaseProduct.getTitle());
			// The cast truncates the price to a whole number, so 4.99 is sent as 4.
			builder.setValue((long) price);
			mTracker.send(builder.build());
		}
	}

	/**
	 * Uses the same micro-unit conversion as the purchase hits, with quantity fixed at one.
	 */
	private Product buildGAProduct(PurchaseProduct purchaseProduct) {
		return new Product()
			.setName(purchaseProduct.getTitle())
			.setPrice(purchaseProduct.getPriceAmountMicro() / 1000000.0)
			.setCategory(purchaseProduct.getType())
			.setQuantity(1);
	}

	/**
	 * Only a single argument is used: the SCREEN_VIEW event's string serves as the format pattern,
	 * and that argument is substituted into it. With any other count nothing is sent.
	 */
	private void handleScreenView(Object... objects) {
		if (objects != null && objects.length == 1) {
			String screenName = String.format(Event.SCREEN_VIEW.toString(), objects[0]);
			mTracker.setScreenName(screenName);
			mTracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	/**
	 * The prevention range is checked first, then fit, then no fit, all with inclusive bounds, so
	 * the first match wins if ranges overlap. A missing score, or a base outside all three ranges,
	 * gives an empty string.
	 */
	private String getVeDivision(PsyData psyData) {
		PsyVTestChartData vTestChartData = psyData.getVTestChartData();
		if (vTestChartData.getScore() != null) {
			float base = vTestChartData.getScore().getBase();
			if (base <= VisualUtils.PREVENTION_MAX && base >= VisualUtils.PREVENTION_MIN) {
				return "prevention";
			} else if (base <= VisualUtils.FIT_MAX && base >= VisualUtils.FIT_MIN) {
				return "fit";
			} else if (base <= VisualUtils.NO_FIT_MAX && base >= VisualUtils.NO_FIT_MIN) {
				return "no fit";
			}
		}
		return "";
	}
}
