/*
 * Holds integer resource IDs for other code to read: numbered literal IDs and boolean resource IDs
 * taken from the app's generated R class. Every field is public, static and not final, so any code
 * can replace a value at run time.
 */
package app.res.ids;

public abstract class IntResIds
{

	public static int resId1  = 2131034121;
	public static int resId2  = 2131034124;
	public static int resId3  = 2131034126;
	public static int resId4  = 2131034129;
	public static int resId5  = 2131034147;
	public static int resId6  = 2131034148;
	public static int resId7  = 2131034150;
	public static int resId8  = 2131034154;
	public static int resId9  = 2131034155;
	public static int resId10 = 2131034158;
	public static int resId11 = 2131034170;
	public static int resId12 = 2131034174;
	public static int resId13 = 2131034179;
	public static int resId14 = 2131034186;

	/**
	 * These take their values from the generated R bool entries when the class loads, unlike the
	 * literal values above.
	 */
	public static int PRMSG_ENABLED = com.altarex.R.bool.prmsg_enabled;
	public static int PENDING_ENABLED = com.altarex.R.bool.pending_prmsg_enabled;
	public static int enableOutboundCampaigns = com.altarex.R.bool.enable_outbound_campaigns;
	public static int sendWelcomeOnExistingConversation = com.altarex.R.bool.send_welcome_on_existing_conversation;
	public static int PROACTIVE_FROM_ACTIVE_BRAND = com.altarex.R.bool.proactive_from_active_brand;
	public static int HIDE_WELCOME_ON_CLEAR_HISTORY = com.altarex.R.bool.hide_welcome_on_clear_history;

}
