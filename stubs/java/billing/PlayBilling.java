package billing;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Google Play billing, which is not part of this repository and is not rebuilt. Its
 * store answers every purchase unpaid, so the listener is never called.
 */
public class PlayBilling {
	public interface Listener {
		// Called with the purchase data and its signature once a purchase is paid.
		void onPurchased(String purchaseData, String signature);
	}

	public void purchase(Activity activity, int product, Listener listener) {
		Log.i("billing", "purchase " + product + ": unpaid");
	}
}
