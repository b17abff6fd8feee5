/*
 * Backs a list of Account rows. Each row shows an image that the RoomInfo resolver picks from the
 * account's id, the DeviceState display name for that id as both its title and its image
 * description, and the account's subtitle. The resolver must be set before the first getView call,
 * because getView dereferences it with !!.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.alexa.DeviceState
import app.items.Account
import app.model.RoomInfo
import com.dalratix.av.musiccastcontroller.R

class AccountAdapter internal constructor(
    activity: FragmentActivity,
    private val accounts: List<Account>
) : ArrayAdapter<Account?>(activity, R.layout.row_list_account, accounts) {

    private val inflater: LayoutInflater
    private val layoutRes: Int
    var resolver: RoomInfo? = null
    var selectedPosition = -1

    init {
        layoutRes = R.layout.row_list_account
        inflater =
            activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var v = view
        if (v == null) {
            // A new row is inflated without a parent, so layout params on the row's XML root are
            // not applied.
            v = inflater.inflate(layoutRes, null)
        }
        val account: Account = accounts[position]
        val accountId = account.accountId
        val text1: TextView = v.findViewById(R.id.text1_listbrowseandroid_row)
        val text2: TextView = v.findViewById(R.id.text2_listbrowseandroid_row)
        val albumArt: ImageView =
            v.findViewById(R.id.img_listbrowseandroid_row_albumart)

        albumArt.setImageResource(resolver!!.getSourceIndex(accountId))
        albumArt.contentDescription = DeviceState.getDisplayName(accountId)
        text1.text = DeviceState.getDisplayName(accountId)
        text2.text = account.subtitle

        return v
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        // Runs after super has notified observers. For an empty list the position becomes -1, its
        // initial value.
        if (selectedPosition > accounts.size - 1) {
            selectedPosition = accounts.size - 1
        }
    }
}
