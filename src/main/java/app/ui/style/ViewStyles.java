package app.ui.style;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import config.ConfigReader;

/**
 * Static helpers that recolor views from color resource IDs. Every method returns silently when
 * given a null view.
 */
public abstract class ViewStyles
{

    /**
     * Replaces color of a solid background with a new color.
     */
    public static void setSolidBackground(View view, int colorId)
    {
        if(view == null)
        {
            return;
        }

        Drawable background = view.getBackground();

        // Only a ColorDrawable background is recolored. Any other background type, or no
        // background, leaves the view unchanged.
        if (background instanceof ColorDrawable)
        {
            int color = ContextCompat.getColor(view.getContext(), colorId);
            ((ColorDrawable) background).setColor(color);
        }
    }

    /**
     * Sets a color on the GradientDrawable, defined as an xml background.
     */
    public static void setGradientBackground(View view, int colorId)
    {
        if(view == null)
        {
            return;
        }

        Drawable background = view.getBackground();

        // A view whose background is not a GradientDrawable keeps its current look.
        if (background instanceof GradientDrawable)
        {
            int color = ContextCompat.getColor(view.getContext(), colorId);
            ((GradientDrawable) background).setColor(color);
        }
    }

    /**
     * Sets a color and a stroke size on the GradientDrawable, defined as an xml background.
     */
    public static void setGradientStroke(View view, int colorId, int stokeSizeId)
    {
        if(view == null)
        {
            return;
        }

        Drawable background = view.getBackground();

        if (background instanceof GradientDrawable)
        {
            // The dimension is read through ConfigReader in pixels (unit 0), then truncated to
            // whole pixels for setStroke.
            int strokeWidth = (int) ConfigReader.getDimension(stokeSizeId, 0);
            int color = ContextCompat.getColor(view.getContext(), colorId);
            ((GradientDrawable) background).setStroke(strokeWidth, color);
        }
    }

    /**
     * Sets the color of a text view.
     */
    public static void setTextColor(TextView textView, int colorId)
    {
        if(textView == null)
        {
            return;
        }

        // colorId is resolved against the text view's own context, so themed colors follow that
        // context.
        int color = ContextCompat.getColor(textView.getContext(), colorId);
        textView.setTextColor(color);
    }

    /**
     * Sets the linkColor of a text view.
     */
    public static void setLinkTextColor(TextView textView, int colorId)
    {
        if(textView == null)
        {
            return;
        }

        int color = ContextCompat.getColor(textView.getContext(), colorId);
        textView.setLinkTextColor(color);
    }

}
