/*
 * Holds nineteen style resource IDs as public, non-final static fields with literal values, read
 * directly by callers and open to reassignment at run time.
 */
package app.res.ids;

public abstract class StyleResIds
{

	public static int resId1  = 2131886371;
	public static int resId2  = 2131886418;
	public static int resId3  = 2131886419;
	public static int resId4  = 2131886420;
	public static int resId5  = 2131886421;
	public static int resId6  = 2131886422;
	public static int resId7  = 2131886423;
	public static int resId8  = 2131886440;
	public static int resId9  = 2131886461;
	public static int resId10 = 2131886469;
	public static int resId11 = 2131886470;
	public static int resId12 = 2131886471;
	public static int resId13 = 2131886472;
	public static int resId14 = 2131886473;
	public static int resId15 = 2131886474;
	public static int resId16 = 2131886480;
	public static int resId17 = 2131886481;
	public static int resId18 = 2131886493;
	public static int resId19 = 2131886634;

}
