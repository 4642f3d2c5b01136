// Stand-in for the Bukkit server API.
package org.bukkit.event.entity

import org.bukkit.block.Block
import org.bukkit.entity.EntityType
import org.bukkit.event.Event

// The explosion destroys what is left in blockList().
class EntityExplodeEvent(val entityType: EntityType, private val blocks: MutableList<Block>) : Event() {
    fun blockList() = blocks
}
