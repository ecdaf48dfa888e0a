/*
 * Draws one selectable chip, picked by index, in a lazy row of codes. A chip is active when its
 * code equals selected, which switches its text color and fill. Tapping it calls onSelected with
 * that chip's code through a remembered TravelPackBarSelectAction.
 */
package flight.mode

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class TravelPackBarItemContent(
    private val items: List<String>,
    private val selected: String,
    private val onSelected: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val code = items[index]
        // This is plain string equality, so if items repeats a code, every copy shows as active.
        val active = selected == code
        val textColor = if (active) Color.White else AppColors.TextSecondary
        val onClick = remember(onSelected, code) {
            TravelPackBarSelectAction(onSelected, code)
        }
        // Clip comes before background so the fill gets rounded corners. Clickable comes before
        // padding so the padded area also takes taps.
        Text(
            text = code,
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(if (active) AppColors.PrimaryAccent else AppColors.InsetDark)
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            color = textColor,
            fontWeight = FontWeight.Bold,
        )
    }
}
