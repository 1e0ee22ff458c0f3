/*
 * Holds eighteen layout resource IDs as public, non-final static fields with literal values, read
 * directly by callers and open to reassignment at run time.
 */
package app.res.ids;

public abstract class LayoutResIds
{

	public static int resId1  = 2131361799;
	public static int resId2  = 2131361802;
	public static int resId3  = 2131361803;
	public static int resId4  = 2131361805;
	public static int resId5  = 2131361806;
	public static int resId6  = 2131361810;
	public static int resId7  = 2131361814;
	public static int resId8  = 2131361815;
	public static int resId9  = 2131361818;
	public static int resId10 = 2131361827;
	public static int resId11 = 2131361864;
	public static int resId12 = 2131361865;
	public static int resId13 = 2131361866;
	public static int resId14 = 2131361867;
	public static int resId15 = 2131361892;
	public static int resId16 = 2131361899;
	public static int resId17 = 2131361900;
	public static int resId18 = 2131361902;

}
