// Stand-in for the Play Store's billing service (absent here), bound in its place through Robolectric. It answers
// unpaid: billing supported, nothing owned, every buy refused, nothing consumed; what the library never calls, nothing.
package com.android.vending.billing;

import static com.anjlab.android.iab.v3.Constants.*;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
	
	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return BILLING_RESPONSE_RESULT_OK;
	}
	
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle _purchases = response(BILLING_RESPONSE_RESULT_OK);
		_purchases.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<>());
		_purchases.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<>());
		return _purchases;
	}
	
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		// In this stub every SKU is refused, unlike the Play Store service, which returns a
		// BUY_INTENT for an item that is on sale.
		return response(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
	}
	
	@Override
	public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
		return response(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
	}
	
	@Override
	public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
		return response(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
	}
	
	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}
	
	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		// Returns null here, where the Play Store service answers with a Bundle that carries a
		// response code.
		return null;
	}
	
	@Override
	public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
		return null;
	}
	
	@Override
	public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
		return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
	}
	
	@Override
	public int stub(int apiVersion, String packageName, String type) {
		return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
	}
	
	private static Bundle response(int _code) {
		Bundle _response = new Bundle();
		_response.putInt(RESPONSE_CODE, _code);
		return _response;
	}
}
