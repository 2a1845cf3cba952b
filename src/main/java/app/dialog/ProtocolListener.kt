/*
 * Callbacks for the consent dialog's two buttons, called once per click.
 */
package app.dialog

interface ProtocolListener {
    fun onAgree()

    fun cancel()
}
