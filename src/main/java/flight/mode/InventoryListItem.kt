/*
 * Renders the product at index as a ScriptProductCard wired to an OpenCustomStoryAction.
 */
package flight.mode

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import flight.mode.services.ScriptProduct

@Composable
fun LazyItemScope.InventoryListItem(
    items: List<ScriptProduct>,
    index: Int,
    navController: NavController
) {
    val product = items[index]
    // Keyed on both inputs, so the action is rebuilt only when the controller or product changes.
    val toScript = remember(navController, product) {
        OpenCustomStoryAction(
            navController = navController,
            script = product
        )
    }

    ScriptProductCard(
        product,
        toScript
    )
}
