/*
 * Holds a connection flag together with a time string, and both fields can be changed.
 */
package app.util

data class ConnectedBean(var isConnect: Boolean, var time: String)
