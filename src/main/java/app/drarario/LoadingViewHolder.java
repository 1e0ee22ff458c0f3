package app.drarario;

import res.Ids;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

public class LoadingViewHolder extends BaseAgentViewHolder {
    protected ImageView loadingImage;

    public LoadingViewHolder(View itemView) {
        super(itemView);

        // The loading dots start hidden until showLoading is called.
        loadingImage = itemView.findViewById(Ids.loadingDots);
        loadingImage.setVisibility(View.GONE);

        // By default, hide both the message text and the label
        messageView.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
    }

    public void showLoading() {
        timeView.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);
        // The dots drawable must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animation = (AnimationDrawable) loadingImage.getDrawable();
        animation.start();
    }

    @Override
    public void bindMessageText(String message) {
        // Once message text is set, stop animating the loading dots
        // and show the normal message text.
        super.bindMessageText(message);
        // Stopping here keeps the animation from running behind real text.
        loadingImage.setVisibility(View.GONE);
        ((AnimationDrawable)loadingImage.getDrawable()).stop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stopped on detach so a recycled row doesn't keep animating.
        loadingImage.setVisibility(View.GONE);
        ((AnimationDrawable)loadingImage.getDrawable()).stop();
    }
}
