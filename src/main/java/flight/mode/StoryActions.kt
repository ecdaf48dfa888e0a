/*
 * Turns script products and shared templates into a PendingStorySetup for the setup dialog, or
 * straight into a local session that the "chat/<id>" route opens. Ownership is read from two
 * billing State values, so a check always sees the latest entitlement. The small action classes
 * are function objects that screens pass as click handlers: each captures a NavController or a
 * MutableState and only navigates or sets state when invoked. refresh and startFromTemplate launch
 * on the caller's scope, so their work stops if that scope is cancelled before it finishes.
 */
package flight.mode

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import flight.mode.services.AIMode
import flight.mode.services.CustomStoryPlan
import flight.mode.services.DestinationPackManager
import flight.mode.services.LanguageManager
import flight.mode.services.LocalConversationStore
import flight.mode.services.ScriptAudience
import flight.mode.services.ScriptProduct
import flight.mode.services.SharedStoryTemplate
import flight.mode.services.SpicyTalePairing
import flight.mode.services.refreshPurchases
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Locale

/** Default number of rounds offered in the story setup dialog. */
private const val DEFAULT_ROUNDS = 40

/**
 * Romance scripts run as SPICY_TALE; every other audience runs as BOREDOM, as OpenCustomStoryAction
 * does.
 */
internal fun pendingFromScript(script: ScriptProduct, popTo: String): PendingStorySetup = PendingStorySetup(
    mode = if (script.audience == ScriptAudience.ROMANCE) AIMode.SPICY_TALE else AIMode.BOREDOM,
    title = script.title,
    protagonist = "",
    rounds = DEFAULT_ROUNDS,
    kickoff = script.kickoff,
    genre = script.promptKey,
    popTo = popTo,
)

/**
 * Unlike pendingFromScript, this keeps the template's own mode, uses topic when genre is null,
 * turns null names into empty strings and reads the pairing through pairingOf.
 */
internal fun pendingFromTemplate(template: SharedStoryTemplate, popTo: String): PendingStorySetup = PendingStorySetup(
    mode = template.companionMode,
    title = template.title,
    protagonist = template.protagonistName.orEmpty(),
    rounds = DEFAULT_ROUNDS,
    kickoff = template.kickoffPrompt,
    genre = template.genre ?: template.topic,
    partner = template.partnerName.orEmpty(),
    pairing = pairingOf(template.pairing),
    popTo = popTo,
)

/** An unknown or missing raw value reads as STRAIGHT. */
internal fun pairingOf(rawValue: String?): SpicyTalePairing =
    SpicyTalePairing.entries.firstOrNull { it.rawValue == rawValue } ?: SpicyTalePairing.STRAIGHT

/** Premium owns every destination; otherwise the code must have been bought. */
internal fun owns(isPremium: State<Boolean>, purchasedDestinations: State<Set<String>>, destination: String): Boolean =
    isPremium.value || purchasedDestinations.value.contains(destination.uppercase(Locale.ROOT))

/** Walks the ContextWrapper chain to the hosting Activity, or null when there is none. */
internal fun findActivity(context: Context): Activity? {
    // Starts at the given context and unwraps one layer per pass.
    var current: Context? = context
    while (current != null) {
        if (current is Activity) return current
        // A context that is neither an Activity nor a ContextWrapper becomes null here and ends
        // the loop, so the search never spins on a non-wrapper.
        current = (current as? ContextWrapper)?.baseContext
    }
    return null
}

/**
 * Reloads the public templates, and the user's own when an email is given. A failed call leaves
 * that list as it was.
 */
internal fun refresh(
    scope: CoroutineScope,
    email: String?,
    loadingList: MutableState<Boolean>,
    publicTemplates: MutableState<List<SharedStoryTemplate>>,
    myTemplates: MutableState<List<SharedStoryTemplate>>,
) {
    // Both loads run one after the other in a single coroutine, so loadingList covers the whole
    // reload and not just the first call.
    scope.launch {
        // Set before either call and cleared only after both, so a list shows its loading item
        // until both answers are in.
        loadingList.value = true
        // An exception, a non-2xx response or a null body all end as null, and the current list is
        // kept rather than cleared.
        runCatching { RetrofitClient.api.publicTemplates() }.getOrNull()
            ?.takeIf { it.isSuccessful }?.body()?.let { publicTemplates.value = it }
        // With a null or blank email the user's list is not fetched, and myTemplates keeps
        // whatever it held before.
        if (!email.isNullOrBlank()) {
            runCatching { RetrofitClient.api.myTemplates(email) }.getOrNull()
                ?.takeIf { it.isSuccessful }?.body()?.let { myTemplates.value = it }
        }
        loadingList.value = false
    }
}

/** Creates a session from the template's mode, title, kickoff, characters and pairing, then opens it. */
internal fun startFromTemplate(scope: CoroutineScope, navController: NavController, template: SharedStoryTemplate) {
    scope.launch {
        // createSession suspends, so navigation waits until the new session and its id exist.
        val session = LocalConversationStore.createSession(
            template.companionMode,
            title = template.title,
            spicyTalePairing = pairingOf(template.pairing),
            customPlan = CustomStoryPlan(
                title = template.title,
                genre = template.genre ?: template.topic,
                protagonistName = template.protagonistName.orEmpty(),
                partnerName = template.partnerName.orEmpty(),
                opening = template.kickoffPrompt,
                pairing = pairingOf(template.pairing),
            ),
        )
        // The chat route is keyed by the id of the session just created.
        navController.navigate("chat/${session.id}")
    }
}

/**
 * After a pack purchase: reload the store's purchases, then fetch the bought pack.
 */
internal class PurchaseRefresh(private val code: String) : suspend (CoroutineScope) -> Unit {
    /**
     * The two steps run in order, so the pack download starts only after refreshPurchases returns.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        refreshPurchases()
        DestinationPackManager.downloadPack(code)
    }
}

/** A free user out of story energy is told so and sent to the paywall. */
internal fun refuseForEnergy(context: Context, navController: NavController) {
    // The toast text goes through LanguageManager.t and is shown before the paywall route is
    // pushed.
    Toast.makeText(context, LanguageManager.t("體力回復後可再開新故事"), Toast.LENGTH_SHORT).show()
    navController.navigate("paywall")
}

/** Opens the history list of one companion mode. */
internal class ModeSelectAction(private val navController: NavController, private val mode: AIMode) : () -> Unit {
    override fun invoke() {
        // For example, a mode whose rawValue is "x" opens "history/x".
        navController.navigate("history/${mode.rawValue}")
    }
}

/** A downloaded guide opens travel-mode history; a missing one the preload page. */
internal class CompanionDownloadAction(private val downloaded: Boolean, private val navController: NavController) : () -> Unit {
    override fun invoke() {
        // Only the downloaded flag passed in when the action was built decides the route; it is
        // not checked again on click.
        navController.navigate(if (downloaded) "history/${AIMode.TRAVEL.rawValue}" else "strategy")
    }
}

/** Sets the pending template; the companion screen then opens its story setup. */
internal class CompanionScriptAction(
    private val template: SharedStoryTemplate,
    private val pending: MutableState<SharedStoryTemplate?>,
) : () -> Unit {
    override fun invoke() {
        // Setting a non-null value is the whole action; nothing is navigated here.
        pending.value = template
    }
}
