/*
 * Builds the home dashboard: a fixed list of tiles, each with a translated title and subtitle, an
 * icon and an accent colour, and each navigating to one route when tapped. The local tile helper
 * does the translating and binds the route, so each list entry only names its texts, look and
 * destination. Everything is rendered inside MainScaffold with "home" as the current route, below
 * a two-line header.
 */
package flight.mode

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import flight.mode.services.LanguageManager

@Composable
fun HomeScreen(navController: NavController) {
    // Each tile captures its own route in its click lambda; for example, the last entry navigates
    // to "flight". Titles and subtitles are keys passed through LanguageManager.t.
    fun tile(title: String, subtitle: String, icon: ImageVector, accent: Color, route: String) =
        DashboardTile(LanguageManager.t(title), LanguageManager.t(subtitle), icon, accent) { navController.navigate(route) }
    // List order is the on-screen order; the list is rebuilt on every recomposition, calling
    // LanguageManager.t again for each text.
    val tiles = listOf(
        tile("AI 飛行伴侶", "\u9078\u64c7\u5c0d\u8a71\u6a21\u5f0f\uff0c\u9032\u5165\u8a72\u6a21\u5f0f\u5605\u804a\u5929\u8a18\u9304\u3002", Icons.Default.Face, AppColors.AccentTint, "companion"),
        tile("目的地市集", "內建專屬離線 AI 當地導遊、交通匯率、在地故事。", Icons.Default.ShoppingCart, AppColors.PremiumGold, "market"),
        tile("劇本模板工房", "訂閱用戶可在劇本模板工房創作並公開分享。", Icons.Default.Build, AppColors.SuccessGreen, "studio"),
        tile("故事訂閱", "解鎖故事情節自訂", Icons.Default.Favorite, AppColors.ErrorRed, "paywall"),
        tile("目的地離線包管理器", "下載目的地 RAG 模型包以進行完全離線對話。每個包包含 LiteRT 大語言模型以及目的地知識庫數據。", Icons.Default.LocationOn, AppColors.NeonBlue, "strategy"),
        tile("已擁有資源包", "於市集或預載頁面取得目的地離線資源包。", Icons.Default.Info, AppColors.PrimaryAccent, "active_status"),
        tile("航班抵達時間", "需要網絡查詢真實航班資料；落地時間會排程本機抵達提醒。", Icons.Default.Notifications, AppColors.NeonBlue, "flight"),
    )
    MainScaffold(navController, "home") {
        item {
            Text(LanguageManager.t("機上檔 | FlightMode AI"), color = AppColors.AccentTint, fontWeight = FontWeight.Bold)
            Text(LanguageManager.t("與離線 AI 伴侶同飛"), color = AppColors.TextSecondary, fontSize = 12.sp)
        }
        item(content = ComposableSingletonsMainActivityKt.homeHeaderItem)
        // Each tile's onClick goes to AppCard, so the whole card is the tap target and no trailing
        // button is drawn.
        items(tiles) { tile ->
            AppCard(tile.onClick) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(tile.icon, contentDescription = null, tint = tile.accent)
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text(tile.title, color = AppColors.TextPrimary, fontWeight = FontWeight.Bold)
                        Text(tile.subtitle, color = AppColors.TextSecondary, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
