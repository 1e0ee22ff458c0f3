package appointment.ui

import android.widget.ImageView

/** A slot's image, fetched by Picasso; none leaves the view empty. */
object ImageLoader {
    fun load(view: ImageView, url: String?) {
        if (url.isNullOrEmpty()) view.setImageDrawable(null) else images.ImageLoader.with(view.context).load(url).into(view)
    }
}
