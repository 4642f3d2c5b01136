// Example, kept out of the jar: does the server's part through the stand-in in stubs/.
import org.bukkit.*
import org.bukkit.Material.*
import org.bukkit.block.*
import org.bukkit.entity.*
import org.bukkit.event.block.*
import org.bukkit.event.entity.*
import org.bukkit.event.player.*
import org.bukkit.inventory.*

fun main() {
    val server = Server()
    val plugin = server.loadPlugin()
    // Sneaking, the main hand, a right click, a hopper and a bucket are all needed for the plug-in
    // to toggle.
    val player = Player(World(), Location(), GameMode.SURVIVAL, isSneaking = true)
    player.inventory.setItemInMainHand(ItemStack(WATER_BUCKET, 1))
    val hopper = Block(HOPPER)
    val click = PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, hopper, EquipmentSlot.HAND)
    server.pluginManager.callEvent(click)
    println("Water bucket: '${player.actionBar}', hand ${player.inventory.itemInMainHand.type}, cancelled ${click.isCancelled}")
    val stone = Block(STONE)
    val explosion = EntityExplodeEvent(EntityType.CREEPER, mutableListOf(hopper, stone))
    server.pluginManager.callEvent(explosion)
    // The stub destroys nothing itself, so this line plays the explosion: the creeper handler took
    // the marked hopper off the list, so it survives and only the stone turns to AIR.
    explosion.blockList().forEach { it.type = AIR }
    println("Creeper: hopper ${hopper.type}, stone ${stone.type}")
    val breaking = BlockBreakEvent(hopper)
    server.pluginManager.callEvent(breaking)
    // The stub server breaks the block only if no handler cancelled the event; the water appears
    // only after the tick below.
    if (!breaking.isCancelled) hopper.type = AIR
    server.scheduler.tick()
    println("Hopper broken, a tick later: ${hopper.type}")
    server.disablePlugin(plugin)
}
