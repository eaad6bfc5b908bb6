/*
 * The four states carry no data; their declaration order runs from no device at all to connected.
 */
package app.state

/**
 * Connection state of the selected device, shared by the device list beans, the control page and
 * the discovery and remote screens.
 */
enum class DeviceState {
    NO_DEVICE,
    DEVICE_NOT_CONNECT,
    DEVICE_CONNECTING,
    DEVICE_CONNECTED
}
