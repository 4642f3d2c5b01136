// Stand-in for the Bukkit server API.
package org.bukkit.event

abstract class Event {
    /**
     * All events cancellable here; in Bukkit only Cancellable ones.
     */
    var isCancelled = false
}

interface Listener

annotation class EventHandler(val priority: EventPriority, val ignoreCancelled: Boolean)

// In the order that handlers are called.
enum class EventPriority { LOWEST, HIGH, MONITOR }
