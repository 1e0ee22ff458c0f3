/*
 * Draws a typing indicator by laying out a detached view and painting it onto the RecyclerView
 * canvas below the last item. getItemOffsets gives that item bottom space equal to the indicator
 * height, and onDrawOver moves the canvas to the item's bottom and draws there. The ellipsis
 * AnimationDrawable frames are stepped by hand in drawIndicator, and each draw invalidates the
 * parent to schedule the next one. setTyping changes the state and the avatar URL.
 */
package typing

import res.Colors
import res.Drawables
import res.Ids
import res.LayoutIds
import transforms.CircleCropTransform
import images.ImageLoader
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a typing indicator under the last adapter item and reserves space for it. The indicator
 * view is inflated on first use and is never attached to the RecyclerView.
 */
class TypingIndicatorDecoration : RecyclerView.ItemDecoration() {

    private var typingIndicatorRoot: View? = null

    private lateinit var avatarView: ImageView

    private lateinit var ellipsisView: ImageView

    private var isTyping = false

    private var agentAvatarUrl = ""

    private var ellipsisAnimation: AnimationDrawable? = null

    /**
     * Index of the ellipsis frame now shown.
     */
    private var frame = 0

    /**
     * Uptime in ms when the frame last changed.
     */
    private var lastFrameTime: Long = 0

    private fun drawIndicator(c: Canvas) {
        val time = SystemClock.uptimeMillis()
        // Without an AnimationDrawable nothing is drawn, not even the avatar.
        val ellipsisAnimation = ellipsisAnimation ?: return
        val frameDuration = ellipsisAnimation.getDuration(frame)
        // The frame advances once its duration has passed: with duration 200, lastFrameTime 1000
        // and time 1250 it moves on, and with 4 frames index 3 wraps to 0.
        if (lastFrameTime + frameDuration < time) {
            lastFrameTime = time
            frame = (frame + 1) % ellipsisAnimation.numberOfFrames
            ellipsisView.setImageDrawable(ellipsisAnimation.getFrame(frame))
        }

        typingIndicatorRoot!!.draw(c)
    }

    private fun layoutView(view: View, root: RecyclerView) {
        if (view.layoutParams == null) {
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // The width is the RecyclerView width minus its horizontal padding; the height is
        // unbounded, so the view takes its wrap-content height.
        val widthSpec = View.MeasureSpec.makeMeasureSpec((root).width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec((root).height, View.MeasureSpec.UNSPECIFIED)

        val childWidthSpec = ViewGroup.getChildMeasureSpec(
            widthSpec,
            root.paddingLeft + root.paddingRight,
            view.layoutParams.width
        )

        val childHeightSpec = ViewGroup.getChildMeasureSpec(
            heightSpec,
            root.paddingTop + root.paddingBottom,
            view.layoutParams.height
        )

        view.measure(childWidthSpec, childHeightSpec)
        // The view is laid out at the origin, and onDrawOver places it by translating the canvas.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    /**
     * An empty URL shows the placeholder with a multiply tint. Otherwise the tint is cleared, and
     * the placeholder stays until the loader replaces it with the circle-cropped image, because
     * noPlaceholder is set.
     */
    private fun loadAvatar(view: ImageView, agentAvatarUrl: String){
        if (TextUtils.isEmpty(agentAvatarUrl)) {
            view.setImageResource(Drawables.agent_avatar_placeholder)
            view.setColorFilter(
                ContextCompat.getColor(
                    view
                        .context, Colors.agent_avatar_tint
                ), PorterDuff.Mode.MULTIPLY
            )
        } else {
            view.setImageResource(Drawables.agent_avatar_placeholder)
            view.setColorFilter(null)
            ImageLoader.with(view.context)
                .load(agentAvatarUrl)
                .noPlaceholder()
                .transform(CircleCropTransform())
                .into(view)
        }
    }

    /**
     * Inflated on the first draw, or on the first layout when typing starts before any draw.
     */
    private fun inflateIndicator(parent: RecyclerView) {
        typingIndicatorRoot =
            LayoutInflater.from(parent.context).inflate(LayoutIds.typing_indicator, parent, false)
        avatarView = typingIndicatorRoot!!.findViewById(Ids.lpui_agent_bubbleAvatar)
        if (agentAvatarUrl.isNotEmpty()) {
            loadAvatar(avatarView, agentAvatarUrl)
        }
        ellipsisView = typingIndicatorRoot!!.findViewById(Ids.typing_animated_indicator)
        val drawable = ellipsisView.drawable
        ellipsisAnimation = if (drawable is AnimationDrawable) drawable else null
        // Layout runs right away so getItemOffsets has a real height before the first draw.
        layoutView(typingIndicatorRoot!!, parent)
    }

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        if (parent.getAdapter() == null) {
            return
        }

        val pos = parent.getChildAdapterPosition(view)
        if (isTyping) {
            if (pos == parent.getAdapter()!!.itemCount - 1) {
                if (typingIndicatorRoot == null) {
                    inflateIndicator(parent)
                }
                // Only the last item gets extra space: the indicator height plus 2 px.
                outRect.bottom = typingIndicatorRoot!!.height + 2
                return
            }
        }
        // Every other item, and every item while not typing, gets zero, which clears space
        // reserved earlier.
        outRect.bottom = 0
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val adapter = parent.getAdapter() ?: return

        if (typingIndicatorRoot == null) {
            // Inflation happens even while not typing, so the lateinit ellipsisView exists before
            // it is used below.
            inflateIndicator(parent)
        }
        if (!isTyping) {
            ellipsisView.visibility = View.GONE
            return
        }
        ellipsisView.visibility = View.VISIBLE

        val lastItem: View? = parent.layoutManager?.findViewByPosition(adapter.itemCount - 1)
        // If the last item is scrolled off screen it has no view, and nothing is drawn.
        if (lastItem != null) {
            c.save()
            c.translate(0f, lastItem.bottom.toFloat())
            drawIndicator(c)
            c.restore()
        }
        // Invalidating on every pass keeps onDrawOver running, so the ellipsis frames keep
        // advancing.
        parent.invalidate()
    }

    fun setTyping(typing: Boolean, agentAvatarUrl: String) {
        isTyping = typing
        this.agentAvatarUrl = agentAvatarUrl
        // Before inflation the URL is only stored, and inflateIndicator loads it later; after
        // inflation the avatar reloads only when typing starts.
        if (typingIndicatorRoot != null) {
            if (typing) {
                loadAvatar(avatarView, agentAvatarUrl)
            }
        }
    }

    companion object {
    }
}
