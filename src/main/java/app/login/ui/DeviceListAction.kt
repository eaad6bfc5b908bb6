/*
 * The list calls onAction or onDeviceClick. DeviceActionListener implements both to call
 * onItemAction, so an implementer writes one method. Calls arriving through onAction reach it with
 * a null isSelected.
 */
package app.login.ui

/** What the device-management list reports: 0 add a device, 1 open a device, 2 delete a device. */
interface DeviceListAction {
    fun onAction(type: Int, position: Int)

    fun onDeviceClick(type: Int, position: Int, isSelected: Boolean?)
}

/** The device-management screen's side of [DeviceListAction]: both kinds arrive as one call. */
interface DeviceActionListener : DeviceListAction {
    fun onItemAction(actionType: Int, position: Int, isSelected: Boolean?)

    override fun onAction(type: Int, position: Int) = onItemAction(type, position, null)

    override fun onDeviceClick(type: Int, position: Int, isSelected: Boolean?) =
        onItemAction(type, position, isSelected)
}
