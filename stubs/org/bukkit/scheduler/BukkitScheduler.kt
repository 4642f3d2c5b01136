// Stand-in for the Bukkit server API.
package org.bukkit.scheduler

import org.bukkit.plugin.java.JavaPlugin

// The server advances the tick clock with tick(); a period of 0 runs once.
class BukkitScheduler {
    private class Task(val task: Runnable, var due: Long, val period: Long)

    private val tasks = mutableListOf<Task>()
    private var now = 0L

    fun runTask(plugin: JavaPlugin, task: Runnable) = runTaskTimerAsynchronously(plugin, task, 1, 0)

    fun runTaskTimerAsynchronously(plugin: JavaPlugin, task: Runnable, delay: Long, period: Long) {
        // Runs inside tick(), not asynchronously as in Bukkit.
        tasks += Task(task, now + delay, period)
    }

    fun tick() {
        now++
        for (task in tasks.filter { it.due == now }) {
            task.task.run()
            if (task.period > 0) task.due += task.period else tasks -= task
        }
    }
}
