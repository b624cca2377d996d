/*
 * For objects that hold resources needing an explicit dispose call.
 */
package fenrador.misc

interface Disposable {
    fun dispose()
}
