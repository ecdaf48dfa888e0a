/*
 * A single shared set of Compose colors and one gradient brush, read directly through the object.
 * The brush starts at DeepBackground, so changing that value also changes the gradient. AccentTint
 * and NeonBlue hold the same value, as do TextMain and PremiumGold.
 */
package flight.mode

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object AppColors {
    val DeepBackground = Color(0xFF0D1724)
    val backgroundBrush = Brush.linearGradient(
        listOf(DeepBackground, Color(0xFF14222F), Color(0xFF16302B))
    )
    val SurfaceDark = Color(0xFF16202C)
    val CardStroke = Color(0xFF243341)
    val InsetDark = Color(0xFF0E1822)
    
    val PrimaryAccent = Color(0xFF2F86C7)
    val AccentTint = Color(0xFF8FD3FF)
    val NeonBlue = Color(0xFF8FD3FF)
    val PrimaryGradientStart = Color(0xFF3C93D4)
    val PrimaryGradientEnd = Color(0xFF2B6FA8)
    
    val TextPrimary = Color(0xFFF1F5F9)
    val TextSecondary = Color(0xFF9DB0C0)
    val TextMain = Color(0xFFE3B23C)
    val PremiumGold = Color(0xFFE3B23C)
    
    val SuccessGreen = Color(0xFF7FE0A8)
    val ErrorRed = Color(0xFFFF9D8F)
}
