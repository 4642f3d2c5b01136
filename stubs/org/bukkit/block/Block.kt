// Stand-in for the Bukkit server API.
package org.bukkit.block

import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.persistence.PersistentDataContainer

class Block(var type: Material) {
    internal var data = mapOf<NamespacedKey, Any>()

    // A new snapshot; a hopper's data reaches the block through update().
    val state: Any get() = if (type == Material.HOPPER) Hopper(this) else this
}

class Hopper(private val block: Block) {
    val persistentDataContainer = PersistentDataContainer(block.data.toMutableMap())

    fun update() {
        block.data = persistentDataContainer.values.toMap()
    }
}
