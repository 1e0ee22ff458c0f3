/*
 * Holds one drawable resource ID in a public, non-final static field that callers read directly.
 */
package app.res.ids;

public abstract class DrawableResId
{

	public static int resId = 2131231031;

}
