package app.util;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {

	/**
	 * Every builder from here marks the listed device ids as test devices, so requests from those
	 * devices get test ads.
	 */
	public static AdRequest.Builder createTestRequestBuilder() {
		return new AdRequest.Builder()
				.addTestDevice("308375BFEBED6E632CCEDCBF8BF97034") //Galaxy S3
				.addTestDevice("9374B21ED8C02B29E3AA1C9FE4863E04") //Galaxy S3
				.addTestDevice("0BAC460137D5E3545B2342228F9A6F71") //Galaxy S2
				.addTestDevice("BFA864D69FFE11E88F3A699039D9DB74") //LG Optimus L5 Dual E615
				.addTestDevice("15AD66C2A50646B7E55B11D7F836F528") //Galaxy Tab 3 P5200
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");//Galaxy S3
	}

	/** Builds an ad request with the test devices registered. */
	public static AdRequest createAdRequest() {
			return createTestRequestBuilder().build();
	}
}
