// Stand-in for the Bukkit server API.
package org.bukkit.event.player

import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.block.Action
import org.bukkit.inventory.EquipmentSlot

/**
 * Unlike Bukkit's event, this one carries no item or block face.
 */
class PlayerInteractEvent(val player: Player, val action: Action, val clickedBlock: Block?, val hand: EquipmentSlot?) : Event()
