package expo.modules.oapwalletmodule

import app.wallet.Drawables
import android.content.Context
import android.widget.Button
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.viewevent.EventDispatcher
import expo.modules.kotlin.views.ExpoView

class OapWalletModuleView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
  // Create a simple button view
  private val button = Button(context)
  /**
   * A press sends an empty map, so listeners receive no payload fields.
   */
  private val onButtonPress by EventDispatcher<Map<String, Any>>()


  init {
    button.isClickable = true
    // TextView's minWidth/minHeight and View's minimumWidth/minimumHeight are both set. The values
    // are raw pixels, not dp.
    button.minWidth = 200 
    button.minHeight = 48  
    button.minimumHeight = 48
    button.minimumWidth = 200
    button.setBackgroundResource(Drawables.button_background)

    // Set a click listener on the button
    button.setOnClickListener {
      onButtonPress(emptyMap())
    }

    // Add the button to this ExpoView
    addView(button)
  }
}
