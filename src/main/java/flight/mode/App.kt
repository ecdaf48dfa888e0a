/*
 * Sets up the app's root composables: a dark Material theme drawn over a full-screen background
 * brush, a navigation host whose start route depends on saved sign-in state, and a force-update
 * check that runs once and can hold the user behind a dialog. Every route is registered through
 * screen(), which re-keys its content on the current language so translated strings are computed
 * again. SubScreen and MainScaffold are the two layouts screens build on. SubScreen puts a
 * back-button header over a lazy list. MainScaffold puts a lazy list above the home/settings
 * bottom bar.
 */
package flight.mode

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import flight.mode.services.AIMode
import flight.mode.services.LanguageManager

/** Root content: the themed navigation host, plus the force-update check. */
@Composable
fun App() {
    // UpdateRequiredCheck emits nothing unless the server demands an update, so in the common case
    // only appContent is drawn.
    ComposableSingletonsMainActivityKt.appContent()
    UpdateRequiredCheck()
}

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Only these slots are set; every other colour keeps the dark scheme's default. The Box paints
    // the brush behind all content, so screens with transparent containers show it through.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = AppColors.PrimaryAccent,
            secondary = AppColors.AccentTint,
            background = AppColors.DeepBackground,
            surface = AppColors.SurfaceDark,
            onPrimary = Color.White,
            onBackground = AppColors.TextPrimary,
            onSurface = AppColors.TextPrimary,
            error = AppColors.ErrorRed,
        )
    ) {
        Box(Modifier.fillMaxSize().background(AppColors.backgroundBrush)) { content() }
    }
}

/** Asks api/app-config once; forceUpdate shows a dialog that can only open the update page. */
@Composable
private fun UpdateRequiredCheck() {
    val context = LocalContext.current
    val config = remember { mutableStateOf<AppConfigResponse?>(null) }
    // Keyed on Unit, the request runs once each time this composable enters the composition. A
    // thrown error, a non-success response, an empty body and forceUpdate=false all collapse to
    // null, so a failed check shows nothing.
    LaunchedEffect(Unit) {
        config.value = runCatching { RetrofitClient.api.appConfig() }.getOrNull()
            ?.takeIf { it.isSuccessful }?.body()?.takeIf { it.forceUpdate }
    }
    // Returning here emits no dialog at all.
    val required = config.value ?: return
    // onDismissRequest does nothing, so back presses and outside taps cannot close the dialog.
    // When updateUrl is null the button does nothing either and the dialog stays up.
    AlertDialog(
        onDismissRequest = {},
        title = ComposableSingletonsMainActivityKt.updateRequiredTitle,
        text = { Text(required.message ?: LanguageManager.t("請更新至最新版本以繼續使用。"), color = AppColors.TextSecondary) },
        confirmButton = {
            TextButton(
                onClick = { required.updateUrl?.let { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) } },
                content = ComposableSingletonsMainActivityKt.updateNowButtonContent,
            )
        },
    )
}

/** The route the app opens on: sign-in until the user signs in or picks guest mode. */
internal fun startRoute(context: Context): String {
    // Example: no saved user_email and guest_mode false gives "login". Either a saved email or
    // guest_mode=true gives "home".
    val prefs = context.getSharedPreferences("flightmode_prefs", Context.MODE_PRIVATE)
    return if (prefs.getString("user_email", null) == null && !prefs.getBoolean("guest_mode", false)) "login" else "home"
}

@Composable
fun MainNavigationHost() {
    val navController = rememberNavController()
    val context = LocalContext.current
    // remember fixes the start route for the life of this host, so signing in later does not
    // change the graph's start destination; leaving login takes an explicit navigate.
    val start = remember { startRoute(context) }
    NavHost(navController = navController, startDestination = start) {
        screen("login") { LoginScreen(navController) }
        screen("home") { HomeScreen(navController) }
        screen("settings") { SettingsScreen(navController) }
        screen("companion") { CompanionScreen(navController) }
        // The {mode} placeholders are read back by modeArgument(). The {id} placeholder becomes
        // the chat session id, which is an empty string when missing.
        screen("history/{mode}") { ModeHistoryScreen(navController, it.modeArgument()) }
        screen("stories/{mode}") { StoryPickerScreen(navController, it.modeArgument()) }
        screen("custom/{mode}") { CustomStoryScreen(navController, it.modeArgument()) }
        screen("chat/{id}") { ChatScreen(navController, it.arguments?.getString("id").orEmpty()) }
        screen("market") { MarketScreen(navController) }
        screen("paywall") { PaywallScreen(navController) }
        screen("strategy") { PreloadScreen(navController) }
        screen("active_status") { InventoryScreen(navController) }
        screen("studio") { TemplateStudioScreen(navController) }
        screen("flight") { FlightArrivalScreen(navController) }
    }
}

/**
 * A missing mode argument reaches AIMode.fromRawValue as null, and that function decides the
 * resulting mode.
 */
private fun NavBackStackEntry.modeArgument(): AIMode = AIMode.fromRawValue(arguments?.getString("mode"))

/** Each screen is rebuilt when the language changes, so every t() call runs again. */
private fun NavGraphBuilder.screen(route: String, content: @Composable (NavBackStackEntry) -> Unit) {
    composable(route) { entry ->
        val language by LanguageManager.currentLanguage.collectAsState()
        // Because key() discards everything remembered under it, a language change also resets the
        // screen's local state, such as typed text or open dialogs.
        key(language) { content(entry) }
    }
}

/** A screen below home: a back button and title above a padded list. */
@Composable
fun SubScreen(navController: NavController, title: String, actions: @Composable () -> Unit = {}, content: LazyListScope.() -> Unit) {
    // The transparent container lets AppTheme's background brush show through. Scaffold's padding
    // keeps the list clear of the bars.
    Scaffold(containerColor = Color.Transparent) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The header is the list's first item, so it scrolls away with the content instead of
            // staying pinned.
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { navController.popBackStack() }, content = ComposableSingletonsMainActivityKt.backIcon)
                    // weight(1f) gives the title the leftover width, pushing any actions to the
                    // row's end.
                    Text(title, color = AppColors.TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    actions()
                }
            }
            content()
        }
    }
}

/** Home and settings share the bottom bar. */
@Composable
fun MainScaffold(navController: NavController, selected: String, content: LazyListScope.() -> Unit) {
    Scaffold(
        containerColor = Color.Transparent,
        bottomBar = {
            NavigationBar(containerColor = AppColors.SurfaceDark) {
                // Going home pops up to and including the existing home entry, so the stack keeps
                // a single home instead of growing with each tap. Settings is pushed on top
                // normally. Tapping the already selected item does nothing.
                NavigationBarItem(
                    selected = selected == "home",
                    onClick = { if (selected != "home") navController.navigate("home") { popUpTo("home") { inclusive = true } } },
                    icon = ComposableSingletonsMainActivityKt.playIcon,
                    label = ComposableSingletonsMainActivityKt.entertainmentLabel,
                )
                NavigationBarItem(
                    selected = selected == "settings",
                    onClick = { if (selected != "settings") navController.navigate("settings") },
                    icon = ComposableSingletonsMainActivityKt.settingsIcon,
                    label = ComposableSingletonsMainActivityKt.settingsLabel,
                )
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}
