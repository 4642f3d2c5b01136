// Stand-in for the Bukkit server API.
package org.bukkit.entity

import java.util.UUID
import net.md_5.bungee.api.ChatMessageType
import net.md_5.bungee.api.chat.BaseComponent
import org.bukkit.*
import org.bukkit.inventory.PlayerInventory

class Player(val world: World, val location: Location, var gameMode: GameMode, var isSneaking: Boolean) {
    val uniqueId: UUID = UUID.randomUUID()
    val inventory = PlayerInventory()
    var actionBar: String? = null

    fun spigot() = this

    fun sendMessage(type: ChatMessageType, component: BaseComponent) {
        // Other message types are dropped here; Spigot sends all types.
        if (type == ChatMessageType.ACTION_BAR) actionBar = component.toPlainText()
    }
}

enum class EntityType { CREEPER, TNT, FIREBALL }
