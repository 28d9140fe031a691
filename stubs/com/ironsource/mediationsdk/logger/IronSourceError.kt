/* Stand-in for ironSource's error. */
package com.ironsource.mediationsdk.logger

class IronSourceError internal constructor(val errorMessage: String) {
    override fun toString() = "IronSourceError: $errorMessage"
}
