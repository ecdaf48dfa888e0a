/*
 * Holds one dashboard tile's title, subtitle, icon, accent colour and click action.
 */
package flight.mode

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class DashboardTile(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val accent: Color,
    val onClick: () -> Unit,
)
