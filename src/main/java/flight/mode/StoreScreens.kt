/*
 * Holds the store-facing screens: the destination market, the subscription paywall, the pack
 * preloader and the owned-items inventory, plus two helpers they share. Ownership and subscription
 * state come from BillingManager's flows and download state from DestinationPackManager's flow, so
 * each screen redraws when those change. ownsScript is the single rule deciding whether a script
 * opens or leads to the paywall. rememberRestoreAction gives every screen the same restore
 * behaviour.
 */
package flight.mode

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import flight.mode.services.BillingManager
import flight.mode.services.DestinationPackManager
import flight.mode.services.LanguageManager
import flight.mode.services.MarketplaceCatalog
import flight.mode.services.MarketplacePricing
import flight.mode.services.ScriptProduct
import flight.mode.services.refreshPurchases
import kotlinx.coroutines.launch

/** Restores store purchases and the backend status; fails while the store is unreachable. */
@Composable
internal fun rememberRestoreAction(): () -> Unit {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The lambda is remembered once, so it keeps the context and scope captured on first
    // composition rather than being rebuilt.
    return remember {
        {
            // The store refresh runs only when the billing client is ready, while the backend
            // check runs whenever an e-mail is stored. The Toast reflects readiness alone, without
            // waiting for refreshPurchases.
            val ready = BillingManager.billingClient?.isReady == true
            if (ready) scope.launch { refreshPurchases() }
            context.getSharedPreferences("flightmode_prefs", Context.MODE_PRIVATE)
                .getString("user_email", null)?.let { BillingManager.refreshBackendSubscription(it) }
            Toast.makeText(context, LanguageManager.t(if (ready) "恢復購買成功！" else "恢復失敗"), Toast.LENGTH_SHORT).show()
        }
    }
}

/** Scripts a user may play: free ones, bought ones, or all of them with a subscription. */
internal fun ownsScript(script: ScriptProduct, isPremium: Boolean, ownedScriptIds: Set<String>): Boolean =
    script.isFree || isPremium || script.id in ownedScriptIds

@Composable
fun MarketScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isPremium by BillingManager.backendPremium.collectAsState()
    val purchased by BillingManager.purchasedDestinations.collectAsState()
    val ownedScripts by BillingManager.ownedScriptIds.collectAsState()
    val downloaded by DestinationPackManager.downloadedPacks.collectAsState()
    val query = remember { mutableStateOf("") }
    val templates = rememberTemplateLists()
    val restore = rememberRestoreAction()
    // A blank query keeps every script; otherwise the title or description must contain it
    // ignoring case, so "TOK" matches a title containing "tok".
    val scripts = MarketplaceCatalog.scriptProducts.filter {
        query.value.isBlank() || it.title.contains(query.value, ignoreCase = true) || it.description.contains(query.value, ignoreCase = true)
    }
    SubScreen(navController, LanguageManager.t("目的地市集")) {
        // Each popular airport counts as unlocked when the user is premium or bought that code,
        // and as downloaded when its code is a key of the downloaded packs.
        items(MarketplaceCatalog.popularResourceAirports.size) { index ->
            val code = MarketplaceCatalog.popularResourceAirports[index]
            Card(colors = CardDefaults.cardColors(containerColor = AppColors.SurfaceDark)) {
                MarketCardContent(
                    MarketplaceCatalog.resourcePack(code), isPremium || code in purchased, code in downloaded,
                    context, code, scope, navController,
                )
            }
        }
        item {
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                placeholder = ComposableSingletonsMainActivityKt.searchScriptsPlaceholder,
                leadingIcon = ComposableSingletonsMainActivityKt.searchIcon,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        items(scripts.size) { index ->
            val script = scripts[index]
            ScriptProductCard(script) {
                // Owned scripts open the custom story directly by building and invoking the
                // action; anything else goes to the paywall.
                if (ownsScript(script, isPremium, ownedScripts)) OpenCustomStoryAction(navController, script)()
                else navController.navigate("paywall")
            }
        }
        item(content = ComposableSingletonsMainActivityKt.publicScriptsTitleItem)
        val community = templates.publicTemplates.value
        // The loading and empty placeholders exclude each other, but the template rows below are
        // emitted whatever the loading flag says.
        if (templates.loading.value) item(content = ComposableSingletonsMainActivityKt.loadingItem)
        else if (community.isEmpty()) item(content = ComposableSingletonsMainActivityKt.noPublicScriptsItem)
        items(community.size) { index ->
            val template = community[index]
            PublicTemplateCard(template, StartFromTemplateAction(template, scope, navController))
        }
        item {
            Button(onClick = { navController.navigate("paywall") }, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsMainActivityKt.subscribeButtonContent)
        }
        item {
            OutlinedButton(onClick = restore, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsMainActivityKt.restorePurchasesButtonContent)
        }
    }
}

@Composable
fun PaywallScreen(navController: NavController) {
    val context = LocalContext.current
    val restore = rememberRestoreAction()
    SubScreen(navController, LanguageManager.t("故事訂閱")) {
        item {
            Card(colors = CardDefaults.cardColors(containerColor = AppColors.SurfaceDark)) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp), content = ComposableSingletonsMainActivityKt.subscriptionPanelContent)
            }
        }
        items(BENEFITS.size) { Text("✓ " + LanguageManager.t(BENEFITS[it]), color = AppColors.TextPrimary) }
        item {
            Button(
                onClick = {
                    val email = context.getSharedPreferences("flightmode_prefs", Context.MODE_PRIVATE).getString("user_email", null)
                    val activity = findActivity(context)
                    if (activity == null) {
                        // purchaseProduct needs an Activity, so without one no purchase is
                        // attempted. On success the backend subscription is refreshed only when an
                        // e-mail is stored, so guests get the Toast without a backend check.
                        Toast.makeText(context, LanguageManager.t("失敗"), Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    BillingManager.purchaseProduct(
                        activity,
                        MarketplacePricing.SUBSCRIPTION_PRODUCT_ID,
                        onSuccess = {
                            email?.let { BillingManager.refreshBackendSubscription(it) }
                            Toast.makeText(context, LanguageManager.t("訂閱成功！"), Toast.LENGTH_SHORT).show()
                        },
                        onError = { Toast.makeText(context, LanguageManager.t("失敗") + ": $it", Toast.LENGTH_LONG).show() },
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsMainActivityKt.subscribeButtonContent,
            )
        }
        item { TextButton(onClick = restore, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsMainActivityKt.restorePurchasesTextButtonContent) }
    }
}

/**
 * Translation keys for the paywall's benefit list, shown in this order, each with a check mark.
 */
private val BENEFITS = listOf("完整故事情節自訂", "劇本模板上載", "公開或私人分享模板", "無限開新故事")

@Composable
fun PreloadScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // null means the pack request has not returned yet.
    val packs = remember { mutableStateOf<List<DestinationPackStatus>?>(null) }
    val downloadedPacks = DestinationPackManager.downloadedPacks.collectAsState()
    val downloadingPackCode = remember { mutableStateOf<String?>(null) }
    val isPremium = BillingManager.backendPremium.collectAsState()
    val purchasedDestinations = BillingManager.purchasedDestinations.collectAsState()
    LaunchedEffect(Unit) {
        // Runs once on entering composition; errors and non-success responses both become an empty
        // list, so the spinner always gives way.
        packs.value = runCatching { RetrofitClient.api.getDestinationPacks() }.getOrNull()?.takeIf { it.isSuccessful }?.body().orEmpty()
    }
    SubScreen(navController, LanguageManager.t("目的地離線包管理器")) {
        item {
            Text(
                LanguageManager.t("下載目的地 RAG 模型包以進行完全離線對話。每個包包含 LiteRT 大語言模型以及目的地知識庫數據。"),
                color = AppColors.TextSecondary,
            )
        }
        val list = packs.value
        if (list == null) {
            item(content = ComposableSingletonsMainActivityKt.loadingItem)
        } else {
            items(list.size) {
                // PackListItemContent returns an item lambda that is invoked at once with this
                // item scope and the index; the flows are passed as State objects, so the item
                // reads their current values itself.
                PackListItemContent(list, downloadedPacks, downloadingPackCode, isPremium, purchasedDestinations, context, scope)(this, it)
            }
        }
    }
}

@Composable
fun InventoryScreen(navController: NavController) {
    val scope = rememberCoroutineScope()
    val isPremium by BillingManager.backendPremium.collectAsState()
    val purchased by BillingManager.purchasedDestinations.collectAsState()
    val ownedScriptIds by BillingManager.ownedScriptIds.collectAsState()
    val downloaded by DestinationPackManager.downloadedPacks.collectAsState()
    val scripts = MarketplaceCatalog.scriptProducts.filter { ownsScript(it, isPremium, ownedScriptIds) }
    // Premium users own every popular airport, while others own their purchases. Downloaded codes
    // are added and duplicates dropped, so purchased [A, B] with downloaded {B, C} gives [A, B,
    // C].
    val packs = ((if (isPremium) MarketplaceCatalog.popularResourceAirports else purchased) + downloaded.keys).distinct()
    SubScreen(navController, LanguageManager.t("已擁有資源包")) {
        item(content = ComposableSingletonsMainActivityKt.ownedScriptsTitleItem)
        if (scripts.isEmpty()) item(content = ComposableSingletonsMainActivityKt.noOwnedScriptsItem)
        // Only scripts that ownsScript accepts are listed, so a premium user sees the whole
        // catalog.
        items(scripts.size) { InventoryListItem(scripts, it, navController) }
        item(content = ComposableSingletonsMainActivityKt.ownedPacksTitleItem)
        if (packs.isEmpty()) item(content = ComposableSingletonsMainActivityKt.noOwnedPacksItem)
        items(packs.size) { index ->
            Card(colors = CardDefaults.cardColors(containerColor = AppColors.SurfaceDark)) {
                // The second argument tells the card whether that code is already downloaded.
                InventoryCardContent(packs[index], packs[index] in downloaded)
            }
        }
        // The button appears only while some owned pack is missing locally.
        if (packs.any { it !in downloaded }) {
            item {
                // The missing packs, taken from the list as it stood at the tap, are downloaded in
                // order from a single coroutine.
                Button(
                    onClick = { scope.launch { packs.filter { it !in downloaded }.forEach { DestinationPackManager.downloadPack(it) } } },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(LanguageManager.t("下載已擁有資源包")) }
            }
        }
    }
}
