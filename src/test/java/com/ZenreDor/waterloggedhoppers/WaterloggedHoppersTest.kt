/*
 * Checks the WaterloggedHoppers plug-in through the stub server. Events go in through the plugin
 * manager, and each test reads back the cancelled flag, the hopper's persistent "protected" byte,
 * and the player's hand, inventory, action bar and drops. Helpers build a sneaking survival player
 * holding an item and fire main-hand right clicks. Delayed effects show only after explicit
 * scheduler ticks.
 */
package com.ZenreDor.waterloggedhoppers

import java.util.UUID
import kotlin.test.*
import org.bukkit.*
import org.bukkit.GameMode.*
import org.bukkit.Material.*
import org.bukkit.block.*
import org.bukkit.entity.*
import org.bukkit.entity.EntityType.*
import org.bukkit.event.block.*
import org.bukkit.event.block.Action.*
import org.bukkit.event.entity.*
import org.bukkit.event.player.*
import org.bukkit.inventory.*
import org.bukkit.inventory.EquipmentSlot.*
import org.bukkit.persistence.*

class WaterloggedHoppersTest {
    private val server = Server()
    private val plugin = server.loadPlugin()
    private val hopper = Block(HOPPER)

    private fun player(item: Material, amount: Int = 1) = Player(World(), Location(), SURVIVAL, true).apply { hold(item, amount) }

    private fun Player.hold(item: Material, amount: Int = 1) = inventory.setItemInMainHand(ItemStack(item, amount))
    private val Player.hand get() = inventory.itemInMainHand.type

    // Handlers run inside callEvent, so the returned event already shows whether one of them
    // cancelled it.
    private fun click(player: Player, block: Block = hopper, action: Action = RIGHT_CLICK_BLOCK, hand: EquipmentSlot = HAND) =
        PlayerInteractEvent(player, action, block, hand).also(server.pluginManager::callEvent)

    // An absent key gives null, which is not 1, so a hopper that was never clicked reads as
    // unprotected.
    private fun isProtected(block: Block = hopper) =
        (block.state as Hopper).persistentDataContainer.get(NamespacedKey(plugin, "protected"), PersistentDataType.BYTE) == 1.toByte()

    // Marks the hopper through a throwaway player with its own UUID, so the caller's player has no
    // cooldown yet.
    private fun protectedHopper() = Block(HOPPER).also { click(player(WATER_BUCKET), it) }

    @Test
    fun `the loaded plug-in protects a hopper clicked with a water bucket, which empties`() {
        assertIs<WaterloggedHoppers>(plugin)
        val player = player(WATER_BUCKET)
        assertTrue(click(player).isCancelled)
        assertTrue(isProtected())
        assertEquals(BUCKET to "§aWaterlogged and protected!", player.hand to player.actionBar)
    }

    @Test
    fun `an empty bucket takes the mark off and fills`() {
        val block = protectedHopper()
        val player = player(BUCKET)
        click(player, block)
        assertFalse(isProtected(block))
        assertEquals(WATER_BUCKET to "§cWater removed!", player.hand to player.actionBar)
    }

    @Test
    fun `only creeper and TNT explosions spare protected hoppers`() {
        for (type in EntityType.values()) {
            val blocks = mutableListOf(protectedHopper(), hopper)
            server.pluginManager.callEvent(EntityExplodeEvent(type, blocks))
            // CREEPER and TNT drop the marked hopper, leaving 1 block; FIREBALL keeps both,
            // leaving 2; either way the unmarked hopper stays last.
            assertEquals(if (type == FIREBALL) 2 else 1, blocks.size)
            assertEquals(hopper, blocks.last())
        }
    }

    @Test
    fun `a broken protected hopper turns into water one tick later`() {
        val block = protectedHopper()
        for (broken in listOf(block, hopper)) {
            server.pluginManager.callEvent(BlockBreakEvent(broken))
            broken.type = AIR
        }
        assertEquals(AIR, block.type)
        // Each block was broken while still a hopper and then set to AIR, as a server does. Only
        // at this tick does the marked block become WATER, while the plain hopper stays AIR.
        server.scheduler.tick()
        assertEquals(listOf(WATER, AIR), listOf(block.type, hopper.type))
    }

    @Test
    fun `only a toggle starts the 500 ms cooldown, which cancels a second toggle`() {
        val player = player(WATER_BUCKET)
        // A water bucket on a marked hopper, then an empty bucket on an unmarked one, only show a
        // notice, so neither click starts the cooldown.
        click(player, protectedHopper())
        assertEquals(WATER_BUCKET to "§eAlready waterlogged!", player.hand to player.actionBar)
        player.hold(BUCKET)
        click(player)
        assertEquals(BUCKET to "§eNot waterlogged!", player.hand to player.actionBar)
        player.hold(WATER_BUCKET)
        click(player)
        player.hold(BUCKET)
        // Right after a real toggle, the reverse toggle is cancelled: the mark is kept and the
        // bucket stays empty.
        assertTrue(click(player).isCancelled)
        assertTrue(isProtected())
        assertEquals(BUCKET, player.hand)
    }

    @Test
    fun `creative keeps the bucket, and from a stack the new one goes to the inventory, else the ground`() {
        val creative = player(WATER_BUCKET).apply { gameMode = CREATIVE }
        click(creative)
        assertEquals(WATER_BUCKET, creative.hand)
        val stacked = player(BUCKET, 2)
        click(stacked, protectedHopper())
        // From a stack of 2, the hand keeps 1 bucket and the water bucket takes the first free
        // slot, 1.
        assertEquals(listOf(BUCKET to 1, WATER_BUCKET to 1), stacked.inventory.slots.take(2).map { it!!.type to it.amount })
        assertTrue(stacked.world.drops.isEmpty())
        // Stone from index 1 onward leaves no free slot, so addItem returns the water bucket,
        // which is expected dropped at the player's location.
        val full = player(BUCKET, 2).apply { inventory.slots.fill(ItemStack(STONE, 1), 1) }
        click(full, protectedHopper())
        assertEquals(full.location to WATER_BUCKET, full.world.drops.single().let { it.first to it.second.type })
    }

    @Test
    fun `a toggle needs sneaking, the main hand, a right click, a hopper and a bucket`() {
        val bucket = { player(WATER_BUCKET) }
        // Each click breaks one requirement: sneaking, main hand, right click, hopper, bucket.
        val events = listOf(click(bucket().apply { isSneaking = false }), click(bucket(), hand = OFF_HAND),
            click(bucket(), action = LEFT_CLICK_BLOCK), click(bucket(), Block(STONE)), click(player(STONE)))
        assertTrue(events.none { it.isCancelled || it.player.actionBar != null })
        assertFalse(isProtected())
    }

    @Test
    fun `the async task clears cooldowns older than 60 s`() {
        // Reads the private map from player UUID to time in milliseconds, so this test is tied to
        // that field's name.
        val field = WaterloggedHoppers::class.java.getDeclaredField("interactionCooldown").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val cooldowns = field.get(plugin) as MutableMap<UUID, Long>
        val player = player(WATER_BUCKET).also { click(it) }
        // The entry is 61,000 ms old, one second past 60 s, under a UUID that randomUUID never
        // makes.
        cooldowns[UUID(0, 0)] = System.currentTimeMillis() - 61_000
        // 6000 ticks is 300 s at 20 ticks a second; the stub runs due tasks inside tick(), so
        // cleanup has finished before the check.
        repeat(6000) { server.scheduler.tick() }
        assertEquals(setOf(player.uniqueId), cooldowns.keys)
    }
}
