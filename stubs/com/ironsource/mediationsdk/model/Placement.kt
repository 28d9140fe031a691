/* Stand-in for ironSource's placement. */
package com.ironsource.mediationsdk.model

class Placement internal constructor(val placementName: String)
