/*
 * A single callback; the code parameter is nullable, so implementers must handle null.
 */
package listener

/** Told the code a VerifyInputView holds once every cell is filled. */
interface InputCompleteListener {
    fun onInputComplete(code: String?)
}
