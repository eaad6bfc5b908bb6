// Stand-in for the BLE library's device factory (the library is served nowhere): the manager
// asks it for a device object of the app's own type for each scan result.
package bledevice

abstract class BleDeviceFactoryBase<T : BleDevice> {
    abstract fun createDevice(name: String, address: String): T
}
