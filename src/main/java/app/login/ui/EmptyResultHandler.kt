/*
 * A two-argument handler that ignores the uri and text result.
 */
package app.login.ui

object EmptyResultHandler : (Any, Any) -> Unit {
  fun handleResults(uri: Any, textResult: Any) {
  }

  override fun invoke(uri: Any, textResult: Any) {
    handleResults(uri, textResult)
  }
}
