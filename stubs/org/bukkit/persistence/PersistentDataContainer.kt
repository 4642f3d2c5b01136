// Stand-in for the Bukkit server API.
package org.bukkit.persistence

import org.bukkit.NamespacedKey

class PersistentDataContainer(internal val values: MutableMap<NamespacedKey, Any>) {
    /**
     * The type is ignored here; Bukkit throws when the stored value has a different type.
     */
    fun get(key: NamespacedKey, type: PersistentDataType) = values[key]

    fun set(key: NamespacedKey, type: PersistentDataType, value: Any) = values.put(key, value)

    fun remove(key: NamespacedKey) = values.remove(key)
}

enum class PersistentDataType { BYTE }
