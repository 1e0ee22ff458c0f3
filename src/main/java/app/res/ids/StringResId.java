/*
 * Holds one string resource ID in a public, non-final static field that callers read directly.
 */
package app.res.ids;

public abstract class StringResId
{

	public static int resId = 2131755014;

}
