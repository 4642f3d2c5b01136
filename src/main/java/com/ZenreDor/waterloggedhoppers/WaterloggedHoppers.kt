/*
 * Keeps a per-hopper protection flag that shields hoppers from creeper and TNT blasts. Sneaking
 * players set the flag by right-clicking a hopper with a water bucket and clear it with an empty
 * bucket, and the two buckets swap as if water were placed or taken. The flag is a byte stored in
 * the hopper's persistent data container under a key that onEnable creates, so onEnable must run
 * before any handler reads it. The explosion handler and the break handler read the same flag. A
 * per-player timestamp map limits how often a toggle can happen, and a repeating task trims that
 * map.
 */
package com.ZenreDor.waterloggedhoppers

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.md_5.bungee.api.ChatMessageType
import net.md_5.bungee.api.chat.TextComponent

import org.bukkit.GameMode
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.block.Hopper
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.entity.EntityExplodeEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.bukkit.plugin.java.JavaPlugin

class WaterloggedHoppers : JavaPlugin(), Listener {

    private lateinit var protectedKey: NamespacedKey
    /**
     * Maps each player's UUID to the time in milliseconds of their last successful toggle; the
     * scheduled cleanup task reads it off the main thread, so it is a concurrent map.
     */
    private val interactionCooldown = ConcurrentHashMap<UUID, Long>()

    private val protectedByte: Byte = 1
    private val cooldownMs = 500L

    override fun onEnable() {
        protectedKey = NamespacedKey(this, "protected")
        server.pluginManager.registerEvents(this, this)
        // The first run and each repeat come 6000 ticks apart, which is five minutes at the
        // standard 20 ticks per second.
        server.scheduler.runTaskTimerAsynchronously(this,
            Runnable { cleanupCooldowns() }, 6000L, 6000L)

        logger.info("WaterloggedHoppers plugin enabled!")
        logger.info("Use water bucket on hoppers to protect them from explosions!")
    }

    override fun onDisable() {
        interactionCooldown.clear()
        logger.info("WaterloggedHoppers plugin disabled!")
    }

    private fun cleanupCooldowns() {
        val now = System.currentTimeMillis()
        // Entries older than 60 seconds are dropped; with a 500 ms cooldown, such entries can no
        // longer block anything.
        val cutoff = now - 60000L
        interactionCooldown.entries.removeIf { it.value < cutoff }
    }

    private fun sendToast(player: Player, message: String) {
        // Failures to send are swallowed so that the calling handler still finishes its work.
        try {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent(message))
        } catch (_: Exception) {}
    }

    // Protect waterlogged hoppers from explosions
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onExplosion(event: EntityExplodeEvent) {
        val entityType = event.entityType
        // Only creeper and TNT explosions are filtered; explosions from any other entity still
        // destroy protected hoppers.
        if (entityType != EntityType.CREEPER && entityType != EntityType.TNT) return

        val blockList = event.blockList()
        if (blockList.isEmpty()) return

        // Removing a block from this list keeps it from being destroyed; a hopper stays in the
        // list unless its stored byte equals protectedByte.
        blockList.removeIf { block ->
            if (block.type != Material.HOPPER) return@removeIf false
            val hopper = block.state as? Hopper ?: return@removeIf false
            val pdc = hopper.persistentDataContainer
            pdc.get(protectedKey, PersistentDataType.BYTE) == protectedByte
        }
    }

    // Unified protection toggle for water bucket / bucket interactions
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun onHopperInteract(event: PlayerInteractEvent) {
        if (event.action != Action.RIGHT_CLICK_BLOCK) return

        // Vérifier le type de main AVANT d'accéder au clickedBlock
        if (event.hand != EquipmentSlot.HAND) return

        val clickedBlock = event.clickedBlock ?: return
        if (clickedBlock.type != Material.HOPPER) return

        val player = event.player
        // Only trigger if player is sneaking
        if (!player.isSneaking) return

        val itemInHand = player.inventory.itemInMainHand
        val itemType = itemInHand.type
        if (itemType != Material.WATER_BUCKET && itemType != Material.BUCKET) return

        val now = System.currentTimeMillis()
        val playerId = player.uniqueId
        val lastInteraction = interactionCooldown[playerId]
        // For example, a last toggle at 1000 and a click at 1400 gives 400 < 500, so the click is
        // cancelled; a click at 1500 goes ahead. Cancelling keeps vanilla bucket use from
        // happening during the wait.
        if (lastInteraction != null && now - lastInteraction < cooldownMs) {
            event.isCancelled = true
            return
        }

        // Vérifier l'état du hopper seulement maintenant
        val hopper = clickedBlock.state as? Hopper ?: return
        val pdc = hopper.persistentDataContainer
        // An absent key or any other byte value counts as unprotected.
        val isProtected = pdc.get(protectedKey, PersistentDataType.BYTE) == protectedByte

        if (itemType == Material.WATER_BUCKET) {
            if (isProtected) {
                sendToast(player, MSG_ALREADY_PROTECTED)
            } else {
                // The cooldown starts only when the flag actually changes; the "already" and "not"
                // messages leave it untouched.
                interactionCooldown[playerId] = now
                pdc.set(protectedKey, PersistentDataType.BYTE, protectedByte)

                // Force update to ensure PDC is saved
                hopper.update()

                if (player.gameMode != GameMode.CREATIVE) {
                    handleBucketSwap(player, itemInHand, Material.BUCKET)
                }
                sendToast(player, MSG_PROTECTED)
            }
            // Cancelling in every outcome keeps the bucket from placing or picking up real water.
            event.isCancelled = true
        } else if (itemType == Material.BUCKET) {
            // Si vide, on vérifie si le hopper est protégé
            if (!isProtected) {
                sendToast(player, MSG_NOT_WATERLOGGED)
            } else {
                interactionCooldown[playerId] = now
                pdc.remove(protectedKey)

                // Force update to ensure PDC is saved
                hopper.update()

                if (player.gameMode != GameMode.CREATIVE) {
                    handleBucketSwap(player, itemInHand, Material.WATER_BUCKET)
                }
                sendToast(player, MSG_WATER_REMOVED)
            }
            event.isCancelled = true
        }
    }

    /**
     * Takes one bucket off the held stack. If that was the last one, the hand gets the new bucket;
     * otherwise the new bucket goes into the inventory and is dropped at the player's feet if it
     * does not fit. For example, a stack of three empty buckets becomes two, plus one water bucket
     * elsewhere.
     */
    private fun handleBucketSwap(player: Player, itemInHand: ItemStack, newBucketType: Material) {
        itemInHand.amount -= 1
        if (itemInHand.amount <= 0) {
            player.inventory.setItemInMainHand(ItemStack(newBucketType, 1))
        } else {
            val newBucket = ItemStack(newBucketType, 1)
            val leftover = player.inventory.addItem(newBucket)
            if (leftover.isNotEmpty()) {
                player.world.dropItem(player.location, newBucket)
            }
        }
    }

    // Handle hopper destruction - drop water or not based on protection
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onHopperBreak(event: BlockBreakEvent) {
        // At MONITOR priority, with cancelled events skipped, this runs only for breaks that other
        // handlers let through.
        val block = event.block
        if (block.type != Material.HOPPER) return

        val hopper = block.state as? Hopper ?: return
        val pdc = hopper.persistentDataContainer
        val isProtected = pdc.get(protectedKey, PersistentDataType.BYTE) == protectedByte

        // Si le hopper était protégé, placer de l'eau à sa place après un tick
        if (isProtected) {
            // The event fires before the block is removed, so setting water right away would be
            // overwritten by the break; one tick later the spot is empty and becomes water.
            server.scheduler.runTask(this, Runnable {
                block.type = Material.WATER
            })
        }
    }

    private companion object {
        const val MSG_PROTECTED = "§aWaterlogged and protected!"
        const val MSG_ALREADY_PROTECTED = "§eAlready waterlogged!"
        const val MSG_WATER_REMOVED = "§cWater removed!"
        const val MSG_NOT_WATERLOGGED = "§eNot waterlogged!"
        const val MSG_FAILED_WATERLOG = "§cFailed to waterlog!"
        const val MSG_FAILED_REMOVE = "§cFailed to remove water!"
    }
}
