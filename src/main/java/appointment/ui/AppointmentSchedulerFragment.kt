/*
 * Hosts a week-paged appointment slot picker built from an `AppointmentInfo` read from the
 * fragment arguments under "LPAppointmentInitInfo". `onCreate` reads those arguments and creates
 * the view model. `onViewCreated` binds the view, attaches the slot adapter, and subscribes to the
 * view model's LiveData to fill the header, the slot list and the confirm button. While the
 * fragment is started, the activity is locked to its current orientation. Closing or confirming
 * restores that orientation and posts the chosen slot, or null, as the fragment result
 * "appointment.request".
 */
package appointment.ui

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.altarex.R
import databinding.AppointmentSchedulerBinding
import logging.AppointmentLogger
import model.AppointmentInfo
import model.AppointmentItem
import model.AppointmentViewModel
import model.AppointmentViewModelFactory
import app.appointment.AppointmentAdapter
import datepicker.util.DateViewUtils
import util.WeekPageChangeListener

class AppointmentSchedulerFragment : Fragment() {

    companion object {
        private const val TAG = "AppointmentSchedulerFragment"
    }

    private var binding: AppointmentSchedulerBinding? = null
    /**
     * Kept so `onDestroyView` can unregister it from the scheduler; it is set only when
     * `initViews` wires the views.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    /**
     * Stays null when the arguments lack the key or reading them threw; in that case `viewModel`
     * is never assigned.
     */
    private var initInfo: AppointmentInfo? = null
    private lateinit var viewModel: AppointmentViewModel
    /**
     * `orientationSaved` marks whether it has been captured; `holdCurrentOrientation` fills it once and
     * `restoreOriginalOrientation` writes it back.
     */
    private var savedOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    /**
     * Without this flag, a second `onStart` would capture the orientation locked by the first one
     * and lose the activity's original request.
     */
    private var orientationSaved: Boolean = false

    /**
     * The observers are bound to `viewLifecycleOwner`, so they stop before `onDestroyView` nulls
     * `binding` and `getBinding` in the callbacks is reached only while the view exists.
     */
    private fun addViewModelObservers() {
        AppointmentLogger.debug(TAG, "addViewModelObservers: Setting LiveData observers")
        viewModel.headerTitle.observe(viewLifecycleOwner, this::setHeaderTitle)
        viewModel.headerDate.observe(viewLifecycleOwner, this::updateHeaderDate)
        viewModel.headerSubtitle.observe(viewLifecycleOwner, this::updateHeaderSubtitle)
        viewModel.appointmentSlots.observe(viewLifecycleOwner, this::updateSlotList)

        // The selected slot drives both the adapter's highlighted row and whether confirm can be
        // pressed.
        viewModel.selectedSlot.observe(viewLifecycleOwner, this::updateConfirmButton)
    }


    private fun setHeaderTitle(title: String?) {
        getBinding().headerTitle.text = title
    }

    private fun updateHeaderDate(date: String?) {
        with(getBinding().headerDate) {
            text = date
            contentDescription = getString(R.string.header_date_description, date)
        }
    }

    private fun updateHeaderSubtitle(subtitle: String?) {
        with(getBinding().headerSubtitle) {
            text = subtitle
            contentDescription = getString(R.string.header_subtitle_description, subtitle)
        }
    }

    /**
     * A null list leaves the current rows in place, and the type check skips the update if no
     * `AppointmentAdapter` is attached.
     */
    private fun updateSlotList(list: List<AppointmentItem>?) {
        if (list == null) return

        AppointmentLogger.debug(TAG, "Loaded " + list.size.toString() + " appointment slots into the view")
        val adapter = binding?.slotList?.adapter
        if (adapter is AppointmentAdapter) {
            adapter.submitList(list)
        }
    }

    private fun updateConfirmButton(slot: AppointmentItem?) {
        val adapter = binding?.slotList?.adapter
        if (adapter is AppointmentAdapter) {
            adapter.setSelectedItem(slot)
        }
        getBinding().btnConfirm.isEnabled = slot != null
    }

    /**
     * With the default null the parent receives a bundle whose "appointment.slot" is null, which
     * is how close and failure paths report "no choice". The orientation is restored before the
     * result is posted.
     */
    private fun confirmAppointment(appointmentSlot: AppointmentItem? = null) {
        appointmentSlot?.let {
            AppointmentLogger.info(
                TAG, "Consumer confirmed appointment: $appointmentSlot"
            )
        }

        restoreOriginalOrientation()
        val bundle = Bundle()
        bundle.putParcelable("appointment.slot", appointmentSlot)
        // The result is delivered only to a listener registered on the parent fragment manager for
        // "appointment.request".
        parentFragmentManager.setFragmentResult("appointment.request", bundle)
    }

    private fun getBinding() : AppointmentSchedulerBinding {
        // Throws outside the view's lifetime: `binding` is null before `onViewCreated` and after
        // `onDestroyView` clears it.
        return binding!!
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the lock is reapplied after the fragment returns from the
        // background.
        holdCurrentOrientation()
    }

    // Locks the activity to its current orientation, remembering the original request the first time
    private fun holdCurrentOrientation() {
        val appConfig = resources.configuration
        AppointmentLogger.debug(TAG, "holdCurrentOrientation: config = " + if (appConfig.orientation == Configuration.ORIENTATION_PORTRAIT) "Configuration.ORIENTATION_PORTRAIT" else "Configuration.ORIENTATION_LANDSCAPE")
        val activity = requireActivity()
        AppointmentLogger.debug(TAG, "holdCurrentOrientation: old orientation = " + activity.requestedOrientation)
        if (!orientationSaved) {
            savedOrientation = activity.requestedOrientation
            orientationSaved = true
        }
        AppointmentLogger.debug(TAG, "holdCurrentOrientation: Getting old orientation: $savedOrientation")
        // For example, a device held upright reports ORIENTATION_PORTRAIT, so the request becomes
        // SCREEN_ORIENTATION_PORTRAIT and rotating stops turning the screen. Any other
        // configuration value leaves the request unchanged.
        if (appConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else if (appConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = AppointmentSchedulerBinding.bind(view)
        // get the recyclerview after the binding is initialized
        val recyclerview: RecyclerView = getBinding().slotList
        // Without init info `onCreate` never assigned the lateinit `viewModel`, so stop here before the
        // observers or `initViews` touch it.
        val safeInitInfo: AppointmentInfo = initInfo ?: return

        // `updateSlotList` and `updateConfirmButton` later find this adapter through an `is
        // AppointmentAdapter` check.
        recyclerview.adapter = AppointmentAdapter(safeInitInfo)

        // The title and date are marked as accessibility headings so screen readers can jump
        // between them.
        DateViewUtils.setAccessibilityHeading(getBinding().headerTitle, true)
        getBinding().headerTitle.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        DateViewUtils.setAccessibilityHeading(getBinding().headerDate, true)
        getBinding().headerDate.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        getBinding().slotList.addItemDecoration(androidx.recyclerview.widget.DividerItemDecoration(requireContext(), RecyclerView.VERTICAL))

        // The observers run after the adapter is attached so that the first delivered slots and
        // selection reach it.
        addViewModelObservers()
        initViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Catching `Throwable` sends any parcel read failure down the same close path as missing
        // arguments.
        initInfo = try {
            // API 33 and later use the typed overload; older levels use the deprecated untyped
            // call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments?.getParcelable<AppointmentInfo>("LPAppointmentInitInfo", AppointmentInfo::class.java)
            }
            else {
                @Suppress("DEPRECATION")
                arguments?.getParcelable<AppointmentInfo>("LPAppointmentInitInfo")
            }
        } catch (e: Throwable) {
            null
        }

        if (initInfo == null) {
            AppointmentLogger.warn(TAG, "LPAppointmentInfo is null. Closing Appointment Scheduler")
            // The fragment closes right away with a null slot. `viewModel` stays unassigned, which
            // `onViewCreated` guards against.
            confirmAppointment()
            return
        }

        // The fragment is the view model's owner, and the factory passes `initInfo` into the view
        // model.
        viewModel = ViewModelProvider(
            this,
            AppointmentViewModelFactory(initInfo!!)
        )[AppointmentViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // `attachToRoot` is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.appointment_scheduler_fragment, container, false)
    }

    private fun initViews() = with(getBinding()) {
        AppointmentLogger.debug(TAG, "initViews: Initializing views")
        val context = getContext()

        // When `getContext()` is null nothing is wired and the scheduler closes with no slot.
        if (context != null) {
            // `requireContext` cannot throw here because the context was just checked.
            scheduler.initialize(requireContext(), viewModel, initInfo)
            val pageChangeListener = createPageChangeListener(this)
            // Calling `onPageSelected(0)` by hand puts the chevrons in their first-page state
            // before any real page change is reported.
            pageChangeListener.onPageSelected(0)
            // The local variable shadows the field, so the field is reached through the qualified
            // `this`.
            this@AppointmentSchedulerFragment.pageChangeListener = pageChangeListener

            // Close button interaction
            btnClose.setOnClickListener { confirmAppointment() }

            // Confirm button interaction
            btnConfirm.setOnClickListener { onConfirmClick() }

            registerChevronListeners(this)
        } else {
            AppointmentLogger.error(TAG, "initViews: context is null. Closing Appointment Scheduler")

            confirmAppointment()
        }
    }

    private fun onConfirmClick() {
        // Sends whatever slot is selected at click time.
        confirmAppointment(viewModel.selectedSlot.value)
    }

    private fun registerChevronListeners(binding: AppointmentSchedulerBinding) {
        with(binding) {
            nextWeekButton.setOnClickListener { goToNextWeek(this, it) }

            prevWeekButton.setOnClickListener { goToPreviousWeek(this, it) }
        }
    }

    private fun goToNextWeek(binding: AppointmentSchedulerBinding, it: View) {
        // For example, with 4 weeks and current position 3, `nextPosition` is 4, which is not
        // below 4, so the page stays put.
        val nextPosition: Int = binding.scheduler.getCurrentPosition() + 1

        if (nextPosition < binding.scheduler.getWeeksCount()) {
            binding.scheduler.setCurrentPosition(nextPosition)
        }
    }

    private fun goToPreviousWeek(binding: AppointmentSchedulerBinding, it: View) {
        val previousPosition: Int = binding.scheduler.getCurrentPosition() - 1

        // At position 0 `previousPosition` is -1, so the first week stays selected.
        if (previousPosition > -1) {
            binding.scheduler.setCurrentPosition(previousPosition)
        }
    }

    private fun createPageChangeListener(binding: AppointmentSchedulerBinding): ViewPager.OnPageChangeListener {
        // The week count is passed as a lambda, so the listener reads the count at call time
        // rather than once.
        val pageChangeListener = WeekPageChangeListener(binding.prevWeekButton, binding.nextWeekButton) {
            binding.scheduler.getWeeksCount()
        }
        binding.scheduler.addOnPageChangeListener(pageChangeListener)
        return pageChangeListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // remove page listener
        val pageChangeListener: ViewPager.OnPageChangeListener? = pageChangeListener
        // This runs before `binding` is cleared, because `getBinding` would throw afterwards.
        if (pageChangeListener != null) {
            getBinding().scheduler.removeOnPageChangeListener(pageChangeListener)
        }

        binding = null
    }

    override fun onDestroy() {
        // Restores only if `onStart` captured an orientation; otherwise `savedOrientation` is
        // still the unspecified default.
        if (orientationSaved) {
            restoreOriginalOrientation()
        }
        super.onDestroy()
    }

    /**
     * This is reached from both `confirmAppointment` and `onDestroy`, so the same value may be
     * written twice. `requireActivity` throws if the fragment is detached.
     */
    private fun restoreOriginalOrientation() {
        val activity = requireActivity()
        AppointmentLogger.debug(TAG, "restoreOriginalOrientation: oldOrientation = $savedOrientation")
        activity.requestedOrientation = savedOrientation
    }

}
