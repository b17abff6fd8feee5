package app.nowplaying

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.RoutineAdapter
import app.alexa.EndpointConfig
import app.analytics2.AnalyticsHelper
import app.base.QueueFragment
import app.device.ConnectionUtils
import app.rooms.GalreRixManager
import app.rooms.HostHelper
import app.rooms.StatusLabelBuilder
import app.rooms.TunerScope
import app.search.AlertDialogFragment
import app.ui2.CustomProgressDialog
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The routines tab: the all-off routine and the stored routines of the current location. A tap
 * recalls a routine, the edit button opens its menu, and dragging a row reorders the list. The
 * option button offers sending the routines to the voice service as scenes.
 */
class RoutineFragment : QueueFragment(), View.OnClickListener {
    lateinit var binding: FragmentRoutineBinding
    @JvmField
    var rootLayout: View? = null
    @JvmField val routines = ArrayList<StatusLabelBuilder>()
    @JvmField var routineManager: GalreRixManager? = null
    @JvmField var firebaseAnalytics: AnalyticsHelper? = null
    @JvmField
    var progressDialog: CustomProgressDialog? = null
    lateinit var ccsManager: HostHelper
    var routineAdapter: RoutineAdapter? = null

    companion object {
        const val ROUTINE_NONE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        routineManager = GalreRixManager(activity)
        firebaseAnalytics = AnalyticsHelper(requireContext(), 19)
        ccsManager = HostHelper(requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_routine, container, false)
        binding = FragmentRoutineBinding.bind(view)
        rootLayout = binding.rootLayout
        binding.btnRoutineOption.setOnClickListener(this)
        binding.appBar.addOnOffsetChangedListener(AppBarOffsetListener(this, 1))
        routineAdapter = RoutineAdapter(requireActivity(), routines).also {
            it.editListener = this
            it.recallListener = this
        }
        binding.listRoutine.layoutManager = LinearLayoutManager(activity)
        binding.listRoutine.adapter = routineAdapter
        // Rows are dragged to reorder; the callback saves and reloads once a drag ends.
        ItemTouchHelper(ClearViewCallback(this)).attachToRecyclerView(binding.listRoutine)
        return view
    }

    override fun onResume() {
        super.onResume()
        reloadRoutines()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_routine_option) {
            val dialog = AlertDialogFragment(activity)
            dialog.setTitle(R.string.text_alexa_setup)
            dialog.setMessage(R.string.text_select_alexa_desc)
            dialog.setPositiveButton(R.string.text_ok, AlexaSetupClickListener(this, 0))
            dialog.setNeutralButton(R.string.text_delete, AlexaSetupClickListener(this, 1))
            dialog.setNegativeButton(R.string.text_alexa_setup, AlexaSetupClickListener(this, 3))
            dialog.show(parentFragmentManager, "")
        }
    }

    /** Reads the routines of the current location again; the all-off routine comes first. */
    fun reloadRoutines() {
        val manager = routineManager ?: return
        manager.roomController = getDeviceController()
        routines.clear()
        routines.add(manager.getAllOffRoutine())
        val stored = manager.getRoutines()
        if (stored != null) {
            routines.addAll(stored)
        }
        routineAdapter?.notifyDataSetChanged()
    }

    fun refreshRoutines() {
        reloadRoutines()
    }

    /** Called when the location or the rooms change. */
    fun refresh() {
        reloadRoutines()
    }

    /** The list after a scene request: rooms may have changed meanwhile. */
    fun refreshState() {
        reloadRoutines()
    }

    /** Stores the list in its current order; the all-off routine is kept by its own keys. */
    fun saveRoutines() {
        routineManager?.saveRoutines(ArrayList<StatusLabelBuilder?>(routines))
    }

    private fun showProgress() {
        val dialog = progressDialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        progressDialog = CustomProgressDialog(requireContext())
        progressDialog!!.setCancelable(false)
        progressDialog!!.show()
    }

    /**
     * Sends every stored routine to the voice service as a scene: its number (position + 1) and
     * its name. The all-off routine is not sent.
     */
    fun sendPresetScenes(accessToken: String?, baseUrl: String?) {
        if (baseUrl != null) {
            ccsManager.serviceName = baseUrl
        }
        showProgress()
        val dataObject = JSONObject()
        try {
            dataObject.put("access_token", accessToken)
            dataObject.put("requestId", UUID.randomUUID().toString())
            val scenes = JSONArray()
            for (routine in routines) {
                if (routine.index == -1) {
                    continue
                }
                val scene = JSONObject()
                scene.put("num", routine.index + 1)
                scene.put("name", routine.text)
                scenes.put(scene)
            }
            dataObject.put("presets", scenes)
        } catch (ignored: JSONException) {
        }
        TunerScope(ccsManager, ccsManager.serviceName + "ccs/presets", dataObject.toString(), 49411).launch()
    }

    /** Asks the voice service for the scenes it holds, so they can be picked for removal. */
    fun pushCcsPresets(accessToken: String?, baseUrl: String?) {
        if (baseUrl != null) {
            ccsManager.serviceName = baseUrl
        }
        showProgress()
        val scope = TunerScope(ccsManager, ccsManager.serviceName + "ccs/presets", null, 49413)
        // The access token travels as the bearer header.
        scope.name = accessToken
        scope.launch()
    }

    /**
     * The stored token is older than an hour: the sign-in page is opened again. Its answer comes
     * back to MainActivity, which then resumes the pending request.
     */
    fun refreshAlexaToken() {
        val act = activity as MainActivity? ?: return
        var tokenUrl: String? = null
        try {
            tokenUrl = if (ConnectionUtils.isCloudEnabled(act)) {
                EndpointConfig.getBaseUrl(act) + "skill/token?redirect_uri=" +
                        URLEncoder.encode("musiccast://ccssetup", "UTF-8")
            } else {
                "https://avapi.vendor.example/v1/skill/token?redirect_uri=" +
                        URLEncoder.encode("musiccast://ccssetup", "UTF-8")
            }
        } catch (e: UnsupportedEncodingException) {
        }
        act.openCustomTab(-1, tokenUrl)
    }
}
