package app.wallet

import com.altarex.R

/** The wallet view's drawables. */
object Drawables {
    val button_background = R.drawable.button_background
}
