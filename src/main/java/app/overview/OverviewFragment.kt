/*
 * Shows the stopwatches held by the Stopwatch activity as a staggered grid of cards and sends each
 * card's start, lap, reset, rename and delete actions back to the activity. setupViews takes the
 * activity's stopwatch list, hands the same reference to the adapter and wires three adapter
 * listeners, so an index in stopwatches is also an adapter position. Start, lap and reset actions
 * call the activity first and then send a STARTFRAG, LAPFRAG or RESETFRAG broadcast. Resetting a
 * started stopwatch keeps a copy of it and its laps, which the snackbar's undo action puts back.
 * refreshItem, insertItem, redrawItem and bindItem let outside callers update single cards by
 * position.
 */
package app.overview

import android.app.Fragment
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.transition.TransitionInflater
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.view.menu.MenuBuilder
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import androidx.appcompat.widget.PopupMenu

import nl.selraria.stopwatch.R
import nl.selraria.stopwatch.Stopwatch

class OverviewFragment : Fragment() {

    /**
     * Set only in setupViews, so methods that use it throw if the view was never created.
     */
    private lateinit var overviewList: RecyclerView
    lateinit var overviewAdapter: OverviewAdapter
    /**
     * Replaced in setupViews by the activity's list, and the adapter is given this same reference.
     */
    private var stopwatches = arrayListOf<TimerState>()
    /**
     * Only one undo snackbar is kept; a new reset dismisses the previous one if it is still shown.
     */
    private var undoSnackbar: Snackbar? = null
    /**
     * Copy taken at reset time and cleared after an undo, so each reset can be undone at most
     * once.
     */
    private var deletedStopwatch: TimerState? = null
    private var deletedLaps: ArrayList<Lap>? = null
    /**
     * Read in onCreate to choose the enter transition, so it must be set before the fragment is
     * created to take effect there.
     */
    private var slideFromTop = false

    // Restores the stopwatch saved by the last reset, including its laps
    private fun undoDelete() {
        (activity as Stopwatch).cancelLapTask()

        // When nothing is saved (never reset, or already undone), only the ticker is cancelled and
        // restarted.
        deletedStopwatch?.let {
            val sw = it.copy(context)
            // Laps are restored from a clone, so the saved list is not shared with the restored
            // stopwatch.
            deletedStopwatch?.let { s ->
                sw.setLaps(deletedLaps?.clone() as java.util.ArrayList<Lap>?)
            }

            (activity as Stopwatch).setStopwatch(sw, sw.stopwatchId)

            // Cleared before the broadcast and refresh, so a second tap on the same snackbar
            // restores nothing.
            deletedStopwatch = null

            Intent("nl.selraria.stopwatch.STARTFRAG").also { intent ->
                context.sendBroadcast(intent)
            }
            // The card position is looked up by id in the activity's id list, not by object in
            // stopwatches.
            val position = (activity as Stopwatch).stopwatchIds.indexOf(sw.stopwatchId)
            overviewAdapter.notifyItemChanged(position)
        }

        (activity as Stopwatch).startTicker()
    }

    /**
     * If sw is not in the list, indexOf gives -1 and that value is used in both calls.
     */
    fun removeStopwatch(sw: TimerState) {
        // The overview position minus getInvalidPosition() is the index the activity uses for
        // the same stopwatch.
        val position = stopwatches.indexOf(sw)
        (activity as Stopwatch).removeStopwatch(position - (activity as Stopwatch).getInvalidPosition(), false)
        // The adapter is told the overview position, not the activity index computed above.
        overviewAdapter.notifyItemRemoved(position)
    }

    private fun setupViews(view: View?) {
        // A null root leaves overviewList and overviewAdapter uninitialised.
        view ?: return

        stopwatches = (activity as Stopwatch).getStopwatches()

        overviewList = view.findViewById(R.id.rvOverview)!!
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        // Screen width in dp, for example 1080px at density 2.625 gives about 411dp.
        val dpWidth = metrics.widthPixels / metrics.density
        val orientation = resources.configuration.orientation
        val columns: Int =
            if ((orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                4
            } else {
                2
            }
        // One column per 180dp of width, capped by the orientation's maximum
        var minColumns = Math.floor((dpWidth / 180).toDouble()).toFloat()
        // Worked example: 411dp portrait gives floor(2.28) = 2, capped at 2; 900dp landscape gives
        // 5, capped at 4; 320dp gives 1 column.
        minColumns = minColumns.coerceAtMost(columns.toFloat())
        overviewList.layoutManager = StaggeredGridLayoutManager(minColumns.toInt(), StaggeredGridLayoutManager.VERTICAL)

        overviewAdapter = OverviewAdapter(stopwatches, context)
        overviewList.adapter = overviewAdapter
        // The adapter's Item class also serves as the list's item animator.
        overviewList.itemAnimator = overviewAdapter.Item()

        val onButtonClick = object : OverviewAdapter.OnItemButtonListener {
            override fun onClick(s: TimerState?, view: View) {
                handleItemAction(s, view)
            }
        }
        val onItemSelect = object : OverviewAdapter.OnItemSelectedListener {
            override fun onSelect(s: TimerState?) {
                onItemSelected(s)
            }
        }
        val onMenuClick = object : OverviewAdapter.OnItemMenuListener {
            override fun onMenu(s: TimerState?, view: View): Boolean {
                val popupMenu = PopupMenu(context, view)
                // The listener returns false for every item, after running the chosen action.
                popupMenu.setOnMenuItemClickListener { item: MenuItem ->
                    when (item.itemId) {
                        R.id.miRename -> if (s != null) onRenameRequested(s)
                        R.id.miDelete -> if (s != null) removeStopwatch(s)
                    }
                    false
                }
                popupMenu.inflate(R.menu.popup_overview)
                // The cast to MenuBuilder is what allows setOptionalIconsVisible, which makes the
                // icons appear in the popup.
                val menuHelper = popupMenu.menu as MenuBuilder
                menuHelper.setOptionalIconsVisible(true)
                // Inset the icons so they don't touch the menu edges
                for (item in menuHelper.getVisibleItems()) {
                    // 12dp becomes pixels for the current density, for example 24px at density
                    // 2.0, and is added as left and right inset.
                    val iconMarginPx = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
                    if (item.icon != null) {
                        item.icon = InsetDrawable(item.icon, iconMarginPx, 0, iconMarginPx, 0)
                    }
                }
                popupMenu.show()
                // Returning true reports the menu request as handled.
                return true
            }
        }

        overviewAdapter.setOnItemButtonListener(onButtonClick)
        overviewAdapter.setOnItemSelectedListener(onItemSelect)
        overviewAdapter.setOnItemMenuListener(onMenuClick)
    }

    /**
     * Only a card with a current view holder is refreshed; otherwise nothing happens.
     */
    fun refreshItem(position: Int) {
        (overviewList.findViewHolderForAdapterPosition(position) as OverviewAdapter.ViewHolder?)?.refresh()
    }

    fun insertItem(position: Int) {
        overviewAdapter.notifyItemInserted(position)
    }


    fun redrawItem(position: Int) {
        overviewAdapter.notifyItemChanged(position)
    }

    /**
     * A null item stands for the add entry: a new stopwatch is added and the last position is
     * redrawn.
     */
    fun onItemSelected(item: TimerState?) {
        if (item == null) {
            (activity as Stopwatch).addStopwatch(false)
            overviewAdapter.notifyItemChanged(stopwatches.size - 1)
        } else
            (activity as Stopwatch).selectStopwatch(item.stopwatchId)
    }

    private fun handleItemAction(item: TimerState?, view: View) {
        item ?: return
        when (view.id) {
            R.id.btnOverviewItemStart -> {
                val intent = Intent("nl.selraria.stopwatch.STARTFRAG")
                // The start time is read before toggle so receivers get the previous value in the
                // StartW extra.
                val old: Long = item.startTime
                item.toggle()
                (activity as Stopwatch).startTicker()
                (activity as Stopwatch).updateRunningState(item.stopwatchId)
                intent.putExtra("StartW", old)
                context.sendBroadcast(intent)
            }
            R.id.btnOverviewItemLap -> {
                // The broadcast and the card refresh happen only when the activity reports the lap
                // as recorded.
                val res = (activity as Stopwatch).recordLap(item.stopwatchId)
                if (res) {
                    Intent("nl.selraria.stopwatch.LAPFRAG").also { intent ->
                        context.sendBroadcast(intent)
                    }

                    (overviewList.findViewHolderForAdapterPosition(stopwatches.indexOf(item))
                            as OverviewAdapter.ViewHolder?)?.refresh()
                }
            }
            R.id.btnOverviewItemReset -> {
                // The copy for undo is taken before resetStopwatch runs, so it holds the pre-reset
                // state; a stopwatch with no start time or zero gets no snackbar.
                if (item.startTime != null && item.startTime!! != 0L)
                    showUndoSnackbar(item)
                (activity as Stopwatch).resetStopwatch(item.stopwatchId)
                Intent("nl.selraria.stopwatch.RESETFRAG").also { intent ->
                    context.sendBroadcast(intent)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = TransitionInflater.from(activity)
        // slideFromTop picks the slide direction; exit is always a fade.
        enterTransition = if (slideFromTop)
            inflater.inflateTransition(R.transition.fragment_slide_in_top)
        else
            inflater.inflateTransition(R.transition.fragment_slide_in_bottom)
        exitTransition = inflater.inflateTransition(R.transition.fragment_fade)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If the inflater is null, root is null and setupViews returns early.
        val root = inflater?.inflate(R.layout.fragment_overview, container, false)

        setupViews(root)

        return root
    }

    /**
     * Renames through a dialog whose text field starts with the current title.
     */
    private fun onRenameRequested(item: TimerState) {
        val builderSingle = MaterialAlertDialogBuilder(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null)

        val et = view.findViewById<View>(R.id.etFileName) as EditText
        val til = view.findViewById<TextInputLayout>(R.id.tilFileName)!!

        et.setText(item.getTitle(context))
        et.setHint(R.string.rename_stopwatch_hint)
        til.hint = getString(R.string.rename_stopwatch_hint)

        builderSingle.setTitle(getString(R.string.RenameFolder))
        builderSingle.setView(view)

        builderSingle.setPositiveButton(R.string.ok) { _, _ ->
            if (et.text.isNotEmpty()) {
                val position = stopwatches.indexOf(item)
                stopwatches[position].setTitle(et.text.toString())
                overviewAdapter.notifyItemChanged(position)

                (activity as Stopwatch).updateStopwatchTitle(position - (activity as Stopwatch).getInvalidPosition())
            }
        }
        builderSingle.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        builderSingle.show()
    }

    // Keeps a copy of the reset stopwatch so the reset can be undone
    private fun showUndoSnackbar(item: TimerState) {
        // Dismisses a snackbar still on screen from an earlier reset before a new one replaces it.
        if (undoSnackbar != null && undoSnackbar!!.isShown())
            undoSnackbar!!.dismiss()
        // view!! requires the fragment's view to exist when a reset happens.
        undoSnackbar = Snackbar.make(view!!,
            getString(R.string.stopwatch_reset),
            Snackbar.LENGTH_LONG).setAction(getString(R.string.action_undo)) {
            undoDelete()
        }
        undoSnackbar!!.show()
        // The copy and laps are saved in the same call that shows the snackbar, before its action
        // can run.
        deletedStopwatch = item.copy(context)
        deletedLaps = item.laps.clone() as ArrayList<Lap>?
    }


    /**
     * With an attached activity the transitions change at once; the flag is stored in either case
     * for onCreate.
     */
    fun setSlideFromTop(slide: Boolean) {
        if (activity != null) {
            val inflater = TransitionInflater.from(activity)
            enterTransition = if (slide)
                inflater.inflateTransition(R.transition.fragment_slide_in_top)
            else
                inflater.inflateTransition(R.transition.fragment_slide_in_bottom)
            exitTransition = inflater.inflateTransition(R.transition.fragment_fade)
        }
        slideFromTop = slide
    }

    fun bindItem(position: Int) {
        (overviewList.findViewHolderForAdapterPosition(position) as OverviewAdapter.ViewHolder?)?.let {
            // The stopwatch's paused flag is what is passed to the adapter's bind as running.
            val running = stopwatches[position].paused
            overviewAdapter.bind(running, it.startButton, it.lapButton, it.resetButton, it.timeText)
        }
    }
}
