// Stand-in for the Bukkit server API.
package org.bukkit.inventory

import org.bukkit.Material

class ItemStack(val type: Material, var amount: Int)

// Slot 0 is the main hand.
class PlayerInventory {
    val slots = arrayOfNulls<ItemStack>(36)

    val itemInMainHand get() = slots[0]!!

    fun setItemInMainHand(item: ItemStack) {
        slots[0] = item
    }

    // Returns what did not fit.
    fun addItem(item: ItemStack): Map<Int, ItemStack> {
        // Ignores matching stacks, unlike Bukkit.
        val free = slots.indexOfFirst { it == null }
        if (free < 0) return mapOf(0 to item)
        slots[free] = item
        return emptyMap()
    }
}

enum class EquipmentSlot { HAND, OFF_HAND }
