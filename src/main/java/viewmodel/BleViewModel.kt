package viewmodel

/** The BLE discovery view model that the home screen's BleController drives. */
typealias BleViewModel = app.device.ControlViewModel

/** The BLE event as the home screen reads it (state, bleEnabled, device). */
typealias BleViewStatus = app.device.DeviceViewStatus

/** The BLE event as the add-device screen reads it (type, enabled, device, deviceList). */
typealias DeviceEvent = app.device.DeviceViewStatus
