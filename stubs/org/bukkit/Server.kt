// Stand-in for the Bukkit server API.
package org.bukkit

import java.util.logging.Logger
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitScheduler

class Server {
    val pluginManager = PluginManager()
    val scheduler = BukkitScheduler()

    // Reads the "key: value" lines of plugin.yml, creates its main class, then calls onEnable.
    fun loadPlugin(): JavaPlugin {
        val yml = javaClass.classLoader.getResource("plugin.yml")!!.readText().lines()
            .associate { it.substringBefore(":") to it.substringAfter(":").trim() }
        val plugin = Class.forName(yml["main"]).getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.server = this
        plugin.logger = Logger.getLogger(yml["name"])
        plugin.onEnable()
        return plugin
    }

    fun disablePlugin(plugin: JavaPlugin) = plugin.onDisable()
}

data class NamespacedKey(val plugin: JavaPlugin, val key: String)

class Location

class World {
    val drops = mutableListOf<Pair<Location, ItemStack>>()

    /**
     * Unlike Bukkit, which spawns and returns an item entity, this stub only records the pair in
     * drops.
     */
    fun dropItem(location: Location, item: ItemStack) {
        drops += location to item
    }
}

enum class GameMode { SURVIVAL, CREATIVE }

enum class Material { AIR, STONE, HOPPER, WATER, BUCKET, WATER_BUCKET }
