// Stand-in for the BLE library's manager under its obfuscated name d5.a_2 (the library is served
// nowhere): the same class as ble.BleManager.
package d5

typealias a_2<T> = ble.BleManager<T>
