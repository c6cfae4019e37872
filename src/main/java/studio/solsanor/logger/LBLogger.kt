/*
 * Hands out Kermit loggers that stamp every message with the given tag.
 */
package studio.solsanor.logger

import co.touchlab.kermit.Logger

public object LBLogger {
    public fun get(tag: String): Logger = Logger.withTag(tag)
}
