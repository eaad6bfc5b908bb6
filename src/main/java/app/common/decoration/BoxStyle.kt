/*
 * Defines two box style constants, Filled and Outlined, with no attached data.
 */
package app.common.decoration

enum class BoxStyle {
    Filled,
    Outlined
}
