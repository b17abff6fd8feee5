package app.setup

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import app.adapters.CcsEndpointSelectAdapter
import app.model.DeviceInfo2

/**
 * Row click of the wizard's model list (kind 1): the tapped model becomes the selection shown by
 * the adapter and the model the wizard sets up, and the next button is enabled.
 */
class ModelItemClickListener(
    val fragment: DeviceSetupFragment,
    val models: List<Any?>,
    val adapter: CcsEndpointSelectAdapter,
    val kind: Int
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The list may have been narrowed by the filter; rows follow models.
        val model = models.getOrNull(position) as DeviceInfo2? ?: return
        adapter.selected = model.modelName
        adapter.notifyDataSetChanged()
        fragment.modelName = model.modelName
        val next = fragment.bindingModel.first as TextView
        next.isEnabled = true
        next.alpha = 1.0f
    }
}
