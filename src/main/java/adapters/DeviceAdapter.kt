/*
 * Backs the device list of a RecyclerView. updateDevices replaces the rows and, when given, the
 * selected MAC, then redraws the whole list. onBindViewHolder fills each row from the adapter's
 * own copy, and row taps are reported by adapter position to the single listener.
 */
package adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.smart.aurzen.modeldata.ControlDeviceDetailsBean
import viewbinding.DevListItemBinding

/**
 * The rows of the quick-switch list (DeviceListDialog): the device's nickname, or its name, with a
 * check mark on the selected device (matched by MAC, ignoring case).
 */
class DeviceAdapter : RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private val devices = mutableListOf<ControlDeviceDetailsBean>()
    /**
     * Empty means no selection, so no row shows the check mark.
     */
    private var selectMac: String = ""
    /**
     * Only one listener is kept; a new one replaces the old, and with none set, taps are ignored.
     */
    private var listener: OnItemClickListener? = null

    class ViewHolder(val binding: DevListItemBinding) : RecyclerView.ViewHolder(binding.root)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /** The rows shown, in order. */
    fun getData(): List<ControlDeviceDetailsBean> = devices

    /** An empty [selectMac] keeps the selection (the dialog re-applies its list so when its view is made). */
    @SuppressLint("NotifyDataSetChanged")
    fun updateDevices(selectMac: String, data: List<ControlDeviceDetailsBean>) {
        if (selectMac.isNotEmpty()) this.selectMac = selectMac
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not reach the rows until the next update.
        devices.clear()
        devices.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(DevListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = devices.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = devices[position]
        val binding = holder.binding
        // Only an empty nickname falls back to the name; one made of spaces is shown as it is.
        binding.itemNameText.text = device.deviceNickname.ifEmpty { device.deviceName }
        val selected = selectMac.isNotEmpty() && device.macAddress.equals(selectMac, ignoreCase = true)
        binding.selectIcon.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        // The divider is hidden under the last row only, e.g. row index 2 of 3 devices.
        binding.lineDivider.visibility = if (position == devices.size - 1) View.GONE else View.VISIBLE
        binding.devManagerLayout.setOnClickListener {
            // The position is read at tap time, so a row that moved since binding reports its
            // current index; NO_POSITION, for a row being removed, is ignored.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) listener?.onItemClick(index)
        }
    }
}
