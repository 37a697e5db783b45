/*
 * Pairs a purchase data string with its signature under the JSON keys "PurchaseData" and
 * "Signature". Both values are passed to the only constructor and stored unchanged, and the
 * setters can replace them later.
 */
package com.gartenex.android.core.managers.backend.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PurchaseData {
	
    @JsonProperty("PurchaseData")
	private String mPurchaseData;
	
    @JsonProperty("Signature")
	private String mPurchaseSignature;
	
	public PurchaseData(String purchaseData, String purchaseSignature) {
		mPurchaseData = purchaseData;
		mPurchaseSignature = purchaseSignature;
	}	

	public String getPurchaseData() {
		return mPurchaseData;
	}

	public void setPurchaseData(String purchaseData) {
		mPurchaseData = purchaseData;
	}

	public String getPurchaseSignature() {
		return mPurchaseSignature;
	}

	public void setPurchaseSignature(String purchaseSignature) {
		mPurchaseSignature = purchaseSignature;
	}
}
