/*
 * Carries the outcome of one purchase step through the event dispatcher. Every instance uses the
 * single event name PURCHASE_RESULT, so listeners tell outcomes apart by the PurchaseResult value.
 * Each event also has an optional payload object and a status code that only code in this package
 * can set.
 */
package com.gartenex.android.core.managers.purchase;

import com.gartenex.android.core.common.eventdispatcher.AbstractEvent;

public class PurchaseEvent extends AbstractEvent
{

	public static final String PURCHASE_RESULT = PurchaseEvent.class.getName() + ":purchase.result";

    public enum PurchaseResult
    {
        PURCHASE_SERVICE_CONNECTED,
        PRODUCTS_RETRIEVED,
        PURCHASE_CANCELED,
        PURCHASE_FAILED,
        PURCHASE_CONFIRMATION_FAILED,
        PURCHASE_CONFIRMATION_SUCCESS,
        PURCHASE_SUCCESS,
        PURCHASE_PAYLOAD_FAILED,
        PURCHASE_PAYLOAD_SUCCESS,
        PURCHASE_NOT_SUPPORTED
    }

	private final PurchaseResult mPurchaseResult;
    private Object object;
	private Integer mStatusCode = null;

    public PurchaseEvent(PurchaseResult _result)
    {
        super(PURCHASE_RESULT);

        mPurchaseResult = _result;
    }

    /**
     * Chains to the one-argument constructor, so the event name and result are set in one place.
     */
    public PurchaseEvent(PurchaseResult _result, Object object)
    {
        this(_result);

        this.object = object;
    }

    public PurchaseResult getPurchaseResult()
	{
		return mPurchaseResult;
	}

    public Object getObject()
    {
        return this.object;
    }

	public int getStatusCode()
	{
		return mStatusCode;
	}

	void setStatusCode( int statusCode )
	{
		mStatusCode = statusCode;
	}
}
