package appointment.ui

import android.widget.ImageView
import com.squareup.picasso.Picasso

/** A slot's image, fetched by Picasso; none leaves the view empty. */
object ImageLoader {
    fun load(view: ImageView, url: String?) {
        if (url.isNullOrEmpty()) view.setImageDrawable(null) else Picasso.get().load(url).into(view)
    }
}
