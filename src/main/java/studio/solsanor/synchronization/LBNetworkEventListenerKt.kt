@file:JvmName("LBNetworkEventListenerKt")

package studio.solsanor.synchronization

import co.touchlab.kermit.Logger
import studio.solsanor.logger.LBLogger

/**
 * Tag groups the connectivity logs written by the network listener.
 */
internal val networkLogger: Logger = LBLogger.get("LBSM Network")
