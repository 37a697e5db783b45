/*
 * Drives in-app billing for a host activity by relaying between a purchase service, the backend
 * and event listeners. connect hands the service a Handler, and the service reports back through
 * message codes. getProductDetails, purchaseProduct and handlePurchaseResponse do nothing until
 * the supported message sets mIsServiceConnected. A purchase first fetches an account hash from
 * the backend and then starts the store flow. On success the purchase data and signature are saved
 * to preferences before backend confirmation and removed only once it succeeds, so
 * getConfirmationData can later return unconfirmed data. Outcomes reach listeners as dispatched
 * PurchaseEvents.
 */
package com.gartenex.android.core.managers.purchase;

import static com.gartenex.android.core.managers.psy.parser.common.model.PsySubscription.PsySubscriptionTypeEnum.INAPP;
import static com.gartenex.android.core.managers.psy.parser.common.model.PsySubscription.PsySubscriptionTypeEnum.SUBS;
import static com.gartenex.android.core.managers.purchase.PurchaseEvent.PurchaseResult.PRODUCTS_RETRIEVED;
import static com.gartenex.android.core.managers.purchase.PurchaseEvent.PurchaseResult.PURCHASE_CANCELED;
import static com.gartenex.android.core.managers.purchase.PurchaseEvent.PurchaseResult.PURCHASE_CONFIRMATION_FAILED;
import static com.gartenex.android.core.managers.purchase.PurchaseEvent.PurchaseResult.PURCHASE_CONFIRMATION_SUCCESS;
import static com.gartenex.android.core.managers.purchase.PurchaseEvent.PurchaseResult.PURCHASE_FAILED;
import static com.gartenex.android.core.managers.purchase.PurchaseEvent.PurchaseResult.PURCHASE_NOT_SUPPORTED;
import static com.gartenex.android.core.managers.purchase.PurchaseEvent.PurchaseResult.PURCHASE_PAYLOAD_FAILED;
import static com.gartenex.android.core.managers.purchase.PurchaseEvent.PurchaseResult.PURCHASE_PAYLOAD_SUCCESS;
import static com.gartenex.android.core.managers.purchase.PurchaseEvent.PurchaseResult.PURCHASE_SERVICE_CONNECTED;
import static com.gartenex.android.core.managers.purchase.PurchaseEvent.PurchaseResult.PURCHASE_SUCCESS;
import static com.gartenex.android.core.managers.tracking.ITracker.Event.PURCHASE_COMPLETE;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.gartenex.android.core.common.eventdispatcher.EventDispatcher;
import com.gartenex.android.core.managers.backend.BackendManager;
import com.gartenex.android.core.managers.backend.model.BillingHash;
import com.gartenex.android.core.managers.backend.model.PurchaseData;
import com.gartenex.android.core.managers.backend.network.requests.AbstractResponseListener;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySubscription;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.service.PreferenceService;
import com.gartenex.android.core.service.PurchaseService;
import com.gartenex.android.core.service.backend.response.PurchaseProduct;
import com.gartenex.android.core.util.Log;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Singleton
public class PurchaseManager extends EventDispatcher
{
	/**
	 * Keys under which an unconfirmed purchase is kept. They are written when the service reports
	 * success and removed when the backend confirms it.
	 */
	public static final String PREFERENCE_KEY_PURCHASE_DATA = "PurchaseData";
	public static final String PREFERENCE_KEY_PURCHASE_SIGNATURE = "Signature";

	// Message codes sent by the purchase service to the handler
	private static final int PSM_PURCHASE_NOT_SUPPORTED = 1;
	private static final int PSM_PURCHASE_SUPPORTED = 3;
	private static final int PSM_PURCHASE_SERVICE_DISCONNECTED = 4;
	private static final int PSM_PURCHASE_CONSUMED = 7;
	private static final int PSM_PURCHASE_SUCCESS = 9;
	private static final int PSM_PURCHASE_CANCEL = 16;
	private static final int PSM_SKU_RETRIEVED = 17;

	@Inject
	private BackendManager mBackendManager;
	@Inject
	private PurchaseService mPurchaseService;
	@Inject
	private SessionDataManager mSessionDataManager;
	@Inject
	private ITracker mTracker;
    @Inject
    private PreferenceService mPreferenceService;

	/**
	 * Set by connect and cleared by disconnect; launching the store purchase needs it to be
	 * non-null.
	 */
	private Activity mHostActivity;
	/**
	 * The product of the purchase in progress. It is attached to cancel, failure and confirmation
	 * events and cleared when the flow ends.
	 */
	private PurchaseProduct mPurchaseProduct;

	/**
	 * Products awaiting consumption after a SKU query. productsConsumed counts consumed messages
	 * so that PRODUCTS_RETRIEVED fires only once all of them are consumed.
	 */
	private List<PurchaseProduct> mRetrievedProducts;
	private int productsConsumed;
	private boolean mIsServiceConnected;

	private Handler mServiceHandler;

	public PurchaseManager()
	{
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper. connect must therefore run on
	 * a thread that has one, and every service message is handled on that thread.
	 */
	public void connect( final Activity _hostActivity )
	{
		mHostActivity = _hostActivity;
		mServiceHandler = new PurchaseServiceHandler();
		mPurchaseService.connect( mServiceHandler );
	}

	/**
	 * Leaves mIsServiceConnected untouched, because that flag changes only when the service sends
	 * the disconnected message.
	 */
	public void disconnect()
	{
		mPurchaseService.disconnect();

		mPurchaseProduct = null;

		mServiceHandler = null;
		mHostActivity = null;
	}

	/**
	 * Subscriptions are split into one-time and subscription SKU lists. The results come back
	 * later as PSM_SKU_RETRIEVED.
	 */
	public void getProductDetails( final List<PsySubscription> _subscriptions )
	{
		if( !mIsServiceConnected )
		{
			return;
		}

		final ArrayList<String> inappSkus = new ArrayList<String>();
		final ArrayList<String> subsSkus = new ArrayList<String>();

		splitSkusByType( _subscriptions, inappSkus, subsSkus );

		mPurchaseService.getSKUDetails( inappSkus, subsSkus );
	}

	private void splitSkusByType( final List<PsySubscription> _subscriptions,
	                              final List<String> _inappSkus, final List<String> _subsSkus )
	{
		// Types other than INAPP and SUBS are dropped. For example, a list with one INAPP and one
		// SUBS entry gives one identifier in each list.
		for( final PsySubscription subscription : _subscriptions )
		{
			if( subscription.getType() == INAPP )
			{
				_inappSkus.add( subscription.getIdentifier() );
			}
			else if( subscription.getType() == SUBS )
			{
				_subsSkus.add( subscription.getIdentifier() );
			}
		}
	}

	public void purchaseProduct( final PurchaseProduct _purchaseProduct )
	{
		if( !mIsServiceConnected )
		{
			return;
		}

		mPurchaseProduct = _purchaseProduct;

		// The store purchase starts only inside the success callback. It is skipped if disconnect
		// cleared the product or activity in the meantime, or if the hash is empty.
		mBackendManager.startGooglePlayBilling( mPurchaseProduct.getSku(), new AbstractResponseListener<BillingHash>()
		{
			@Override
			protected boolean handleErrorResponse( final VolleyError _error )
			{
                dispatchEvent( new PurchaseEvent( PURCHASE_PAYLOAD_FAILED ) );

				return false;
			}

			@Override
			public void onSuccessResponse( final BillingHash _billingHash )
			{
                // Dispatched before the hash is checked, so PURCHASE_PAYLOAD_SUCCESS can be
                // followed by no store flow when the hash is empty.
                dispatchEvent( new PurchaseEvent( PURCHASE_PAYLOAD_SUCCESS ) );

				final String accountHash = _billingHash.getHash();

				if( mPurchaseProduct != null && mHostActivity != null && !TextUtils.isEmpty( accountHash ) )
				{
					mPurchaseService.purchase( mHostActivity, mPurchaseProduct, accountHash );
				}
			}
		} );
	}

	/**
	 * Public so that data read back through getConfirmationData can be sent again. The handler
	 * also calls it right after a reported purchase.
	 */
	public void confirmPurchase( final PurchaseData _purchaseData )
	{
		mBackendManager.confirmGooglePlayPurchase( _purchaseData, new AbstractResponseListener<Void>()
		{
			@Override
			protected boolean handleErrorResponse( final VolleyError _error )
			{
                dispatchEvent( new PurchaseEvent( PURCHASE_CONFIRMATION_FAILED, mPurchaseProduct ) );

				return false;
			}

			@Override
			public void onSuccessResponse( final Void _voidObject )
			{
                // The stored copy is cleared only here, so a failed confirmation leaves it for
                // getConfirmationData to return.
                mPreferenceService.remove( PREFERENCE_KEY_PURCHASE_DATA );
                mPreferenceService.remove( PREFERENCE_KEY_PURCHASE_SIGNATURE );

				dispatchEvent( new PurchaseEvent( PURCHASE_CONFIRMATION_SUCCESS, mPurchaseProduct ) );

				// Any exception while tracking, including one from the session or profile lookup
				// chain, is logged and does not stop the product from being cleared.
				try
				{
					mTracker.trackEvent( PURCHASE_COMPLETE, mPurchaseProduct, mSessionDataManager.getCurrentSessionData()
							.getUserData().getUserProfile().getUserId(), _purchaseData.getPurchaseData() );
				}
				catch( Exception e )
				{
					Log.e( "Unable to track purchase", e );
				}

				mPurchaseProduct = null;
			}
		} );
	}

    /**
     * Returns null unless both data and signature are stored and non-empty. Both are read with the
     * same flag they were written with.
     */
    public PurchaseData getConfirmationData()
    {
        String purchaseData = mPreferenceService.get( PREFERENCE_KEY_PURCHASE_DATA, true );
        String signature = mPreferenceService.get( PREFERENCE_KEY_PURCHASE_SIGNATURE, true );

        if( !TextUtils.isEmpty( purchaseData ) && !TextUtils.isEmpty( signature ) )
        {
            return new PurchaseData( purchaseData, signature );
        }

        return null;
    }

	/**
	 * While not connected, this returns false without asking the service.
	 */
	public boolean handlePurchaseResponse( final int _requestCode, final int _responseCode, final Intent _intent )
	{
		if( !mIsServiceConnected )
		{
			return false;
		}

		return mPurchaseService.handlePurchaseResponse( _requestCode, _responseCode, _intent );
	}

	/**
	 * An empty list is reported at once. Otherwise each product is consumed, and
	 * PRODUCTS_RETRIEVED waits for one PSM_PURCHASE_CONSUMED per product; for example, 3 products
	 * need 3 consumed messages.
	 */
	private void handleProducts( final List<PurchaseProduct> _products )
	{
		if( _products.size() == 0 )
		{
            dispatchEvent( new PurchaseEvent( PRODUCTS_RETRIEVED, _products ) );

			return;
		}

		mRetrievedProducts = _products;
		Log.d("BILLING_SERVICE mRetrievedProducts " + mRetrievedProducts.size());
		// Reset so that counts from an earlier query do not carry over.
		productsConsumed = 0;

		for( final PurchaseProduct product : _products )
		{
			mPurchaseService.consumePurchase( product );
		}
	}

	private void handlePurchaseCancel()
	{
        dispatchEvent( new PurchaseEvent( PURCHASE_CANCELED, mPurchaseProduct ) );

		mPurchaseProduct = null;
	}

	private void handlePurchaseFailed()
	{
        dispatchEvent( new PurchaseEvent( PURCHASE_FAILED, mPurchaseProduct ) );

		mPurchaseProduct = null;
	}

	private class PurchaseServiceHandler extends Handler
	{
		@Override
		public void handleMessage( final Message _msg )
		{
			super.handleMessage( _msg );

			// Any code not listed, including an unknown value, falls to default and is treated as
			// a failed purchase.
			switch( _msg.what )
			{
				case PSM_PURCHASE_CANCEL:
					handlePurchaseCancel();
					break;
				// Data and signature are saved before confirming, so they persist in preferences
				// if confirmation fails.
				case PSM_PURCHASE_SUCCESS:
                    dispatchEvent( new PurchaseEvent(PURCHASE_SUCCESS ) );

                    PurchaseData data = (PurchaseData) _msg.obj;

                    mPreferenceService.put( PREFERENCE_KEY_PURCHASE_DATA, data.getPurchaseData(), true);
                    mPreferenceService.put( PREFERENCE_KEY_PURCHASE_SIGNATURE, data.getPurchaseSignature(), true);

					confirmPurchase( (PurchaseData) _msg.obj );
					break;
				case PSM_SKU_RETRIEVED:
					Log.d("BILLING_SERVICE SKU_RETRIEVED " + Arrays.toString(((List)_msg.obj).toArray()));
					handleProducts( (List<PurchaseProduct>) _msg.obj );
					break;
				// The only place the connected flag becomes true, which enables the public
				// purchase calls.
				case PSM_PURCHASE_SUPPORTED:
					mIsServiceConnected = true;
                    dispatchEvent( new PurchaseEvent( PURCHASE_SERVICE_CONNECTED ) );
					break;
				case PSM_PURCHASE_NOT_SUPPORTED:
                    dispatchEvent( new PurchaseEvent( PURCHASE_NOT_SUPPORTED ) );
					break;
				// No event is dispatched, so later calls are simply ignored until support is
				// reported again.
				case PSM_PURCHASE_SERVICE_DISCONNECTED:
					mIsServiceConnected = false;
					break;
				// Fires PRODUCTS_RETRIEVED when the count reaches the product total. The null
				// check ignores consumed messages when no query is pending, and clearing the list
				// keeps later messages from firing it again.
				case PSM_PURCHASE_CONSUMED:
					productsConsumed++;

					if( mRetrievedProducts != null && productsConsumed == mRetrievedProducts.size() )
					{
                        dispatchEvent( new PurchaseEvent( PRODUCTS_RETRIEVED, mRetrievedProducts ) );

						mRetrievedProducts = null;
					}
					break;
				default:
					handlePurchaseFailed();
					break;
			}
		}
	}
}
