// Stand-in for the Bukkit server API.
package org.bukkit.event.block

import org.bukkit.block.Block
import org.bukkit.event.Event

/**
 * No breaking player here, unlike Bukkit's event.
 */
class BlockBreakEvent(val block: Block) : Event()

enum class Action { LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK }
