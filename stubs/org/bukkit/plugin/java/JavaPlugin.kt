// Stand-in for the Bukkit server API.
package org.bukkit.plugin.java

import java.util.logging.Logger
import org.bukkit.Server

abstract class JavaPlugin {
    lateinit var server: Server
    lateinit var logger: Logger

    open fun onEnable() {}

    open fun onDisable() {}
}
