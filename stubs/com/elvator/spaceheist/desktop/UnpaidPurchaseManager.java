/*
 * STAND-IN for an app store, which these machines lack. It answers unpaid: there is no price,
 * and every purchase or restore fails without installing anything.
 */
package com.elvator.spaceheist.desktop;

import com.elvator.utilities.PurchaseManager;

public class UnpaidPurchaseManager extends PurchaseManager
{
	@Override
	public String getPriceForItem(Item item)
	{
		return "-";
	}
	
	@Override
	public void requestPurchase(Item item)
	{
		// Fails at once, where a real store asks the user to pay.
		fail(item);
	}
	
	@Override
	public void requestRestorePurchases()
	{
		fail(null);
	}
	
	private void fail(Item item)
	{
		if (delegate != null)
			delegate.onFailure(PurchaseError.Miscellaneous, item);
	}
}
