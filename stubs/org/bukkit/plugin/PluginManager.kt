// Stand-in for the Bukkit server API.
package org.bukkit.plugin

import java.lang.reflect.Method
import org.bukkit.event.*
import org.bukkit.plugin.java.JavaPlugin

class PluginManager {
    private val handlers = mutableListOf<Pair<Listener, Method>>()

    private val Method.info get() = getAnnotation(EventHandler::class.java)

    fun registerEvents(listener: Listener, plugin: JavaPlugin) {
        handlers += listener.javaClass.methods.filter { it.info != null }.map { listener to it }
        handlers.sortBy { it.second.info.priority }
    }

    // LOWEST priority first.
    fun callEvent(event: Event) {
        for ((listener, method) in handlers) {
            if (!method.parameterTypes[0].isInstance(event)) continue
            if (method.info.ignoreCancelled && event.isCancelled) continue
            // A throwing handler aborts callEvent here; Bukkit logs the error and calls the
            // remaining handlers.
            method.invoke(listener, event)
        }
    }
}
