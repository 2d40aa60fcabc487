/*
 * Preference key strings. The final constants repeat the values of three mutable fields, so
 * reassigning sendSmsKey, incomingCallKey or incomingBeforeKey makes them differ from SHARE_APP,
 * INCOMING_CALL or INCOMING_CALL_BACKUP.
 */
package zenlano.androidapps.calltimer;

public class FeatureKeys {
	public static String sendSmsKey = "sendSMS";
	public static String maintainWildCharKey = "maintainwildchar";
	public static String maintainSpecificContactKey = "maintainspecificcontact";
	public static String incomingBeforeKey = "incomingbefore";
	public static String specificIncomingKey = "specificincoming";
	public static String incomingCallKey = "incomingcall";
	public static String isRootedKey = "isrooted";
	public static final String INCOMING_CALL = "incomingcall";
	public static final String INCOMING_CALL_BACKUP = "incomingbefore";
	public static final String SHARE_APP = "sendSMS";
}
