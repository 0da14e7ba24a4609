/*
 * Holds four public static int values that any code can read or reassign.
 */
package app.events;

public class MessageCodes {
	public static int firstCode = 2015;
	public static int SIGNATURE_CODE = 2057;
	public static int inAppPurchaseActivityCreated = 2058;
	public static int coinPlanList = 2059;
}
