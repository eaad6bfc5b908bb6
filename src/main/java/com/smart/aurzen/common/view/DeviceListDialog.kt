/*
 * Shows a wrap-content device list anchored near the top-start corner of the window, with two
 * action areas and a tappable list. Callers create it, register a Listener, and push device lists
 * through setDevices, which replaces the list, or mergeDevices, which prepends unseen MAC
 * addresses. Both pass the list and the selected MAC on to the adapter. Every action dismisses the
 * dialog before it notifies the listener: the action areas report index 0 or 1, and a row tap
 * reports the device at that position.
 */
package com.smart.aurzen.common.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.util.DensityUtil
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R
import com.smart.aurzen.modeldata.ControlDeviceDetailsBean
import adapters.DeviceAdapter
import viewbinding.DevListDialogBinding

class DeviceListDialog : DialogFragment() {
    private var cancelableOnTouchOutside: Boolean = true
    private var context: Context? = null
    private var listener: Listener? = null
    private val adapter = DeviceAdapter()
    /**
     * Replaced by a copy in setDevices and grown in place by mergeDevices.
     */
    private var devices: MutableList<ControlDeviceDetailsBean> = mutableListOf()
    private lateinit var binding: DevListDialogBinding

    /**
     * Index 0 comes from devManagerLayout and index 1 comes from addDevLayout.
     */
    interface Listener {
        fun onButtonClick(index: Int)
        fun onDeviceSelected(device: ControlDeviceDetailsBean)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DevListDialogBinding.inflate(inflater)
        bindViews()
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.setBackgroundDrawableResource(R.drawable.zen_bg_dialog_tip)
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside)

        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val window = dialog?.window
        dialog?.setCanceledOnTouchOutside(cancelableOnTouchOutside)
        val layoutParams = window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The offsets count from the START or TOP gravity set below, and 29 and 48 are each
        // multiplied by the stored density before dpToPx converts them.
        layoutParams?.x = DensityUtil.dpToPx(
            requireContext(),
            29f * MainApplication.AppState.density
        )
        layoutParams?.y = DensityUtil.dpToPx(
            requireContext(),
            48f * MainApplication.AppState.density
        )

        window?.setGravity(Gravity.START or Gravity.TOP)
        window?.attributes = layoutParams
    }

    private fun bindViews() {

        binding.devManagerLayout.setOnClickListener {
            onPrimaryClick(it)
        }

        binding.addDevLayout.setOnClickListener {
            onSecondaryClick(it)
        }

        // Uses an empty selected MAC here. The adapter is created with the dialog, so devices
        // pushed before the view exists are shown, and later setDevices or mergeDevices calls
        // update this same adapter.
        adapter.updateDevices("", devices)
        adapter.setOnItemClickListener(object : DeviceAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Reads from the adapter's data rather than devices, so the position matches what
                // the list shows.
                listener?.onDeviceSelected(adapter.getData()[position])
                dismiss()
            }
        })
        binding.devList.layoutManager = LinearLayoutManager(requireContext())
        binding.devList.adapter = adapter
    }

    private fun onPrimaryClick(view: View) {
        dismiss()
        listener?.onButtonClick(0)
    }

    private fun onSecondaryClick(view: View) {
        dismiss()
        listener?.onButtonClick(1)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setDevices(selectMac: String, data: MutableList<ControlDeviceDetailsBean>) {
        val copy = mutableListOf<ControlDeviceDetailsBean>()
        copy.addAll(data)
        devices = copy
        adapter.updateDevices(selectMac, devices)
    }

    fun mergeDevices(selectMac: String, data: MutableList<ControlDeviceDetailsBean>) {
        // For example, devices A,B and incoming B,C add only C at index 0, giving C,A,B.
        // Duplicates inside data itself are not checked against each other.
        val macs = devices.map { it.macAddress }.toSet()
        val newDevices = data.filter { it.macAddress !in macs }
        devices.addAll(0, newDevices)
        adapter.updateDevices(selectMac, devices)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    companion object {
        fun newInstance(): DeviceListDialog {
            return DeviceListDialog()
        }
    }

}
