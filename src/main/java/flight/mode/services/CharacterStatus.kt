/*
 * Character state: HP, max HP and money default to 100, and attributes and skills default to
 * empty.
 */
package flight.mode.services

data class CharacterStatus(
    val name: String,
    val hp: Int = 100,
    val maxHp: Int = 100,
    val money: Int = 100,
    val attributes: Map<String, Int> = emptyMap(),
    val skills: List<String> = emptyList(),
)
