/* Stand-in for the Chartboost SDK's events and errors. */
package com.chartboost.sdk.events

/**
 * These events hold no fields; the real SDK's events name their ad.
 */
class CacheEvent internal constructor()
class ShowEvent internal constructor()
class ImpressionEvent internal constructor()
class RewardEvent internal constructor()
class DismissEvent internal constructor()
class ClickEvent internal constructor()

open class ChartboostError internal constructor(val message: String) {
    override fun toString() = "${javaClass.simpleName}: $message"
}

class StartError internal constructor(message: String) : ChartboostError(message)
class CacheError internal constructor(message: String) : ChartboostError(message)
class ShowError internal constructor(message: String) : ChartboostError(message)
class ClickError internal constructor(message: String) : ChartboostError(message)
