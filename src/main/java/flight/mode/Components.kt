/*
 * Provides the reusable Compose pieces that the app's screens place in their lists: headings,
 * placeholders, a loading row, and rows for modes, companions, stories, store scripts, templates
 * and chat sessions. Nearly every row is drawn inside AppCard, which supplies the dark surface,
 * padding, spacing and optional click handling. StoryPickRow is in turn the common layout behind
 * the companion-script, product and public-template cards. None of these composables holds state:
 * each takes display values and callbacks and hands every tap straight back to its caller, with
 * fixed labels translated through LanguageManager.t.
 */
package flight.mode

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import flight.mode.services.AIMode
import flight.mode.services.LanguageManager
import flight.mode.services.ScriptProduct
import flight.mode.services.SharedStoryTemplate
import flight.mode.services.StorySession
import java.text.DateFormat
import java.util.Date

@Composable
fun SectionTitle(text: String) {
    // A fixed 18sp bold style keeps section headings identical across screens; the text is shown
    // as given, so callers translate it first.
    Text(text, color = AppColors.TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}

@Composable
fun EmptyPanel(title: String, detail: String) {
    AppCard {
        Text(title, color = AppColors.TextPrimary, fontWeight = FontWeight.Bold)
        Text(detail, color = AppColors.TextSecondary, fontSize = 12.sp)
    }
}

@Composable
fun LoadingBubble(text: String) {
    // An 18dp spinner with a thin 2dp stroke sits beside the message, so the pair stays compact
    // enough for a chat-sized row.
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(8.dp)) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = AppColors.AccentTint, strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
        Text(text, color = AppColors.TextSecondary, fontSize = 13.sp)
    }
}

@Composable
fun TypingBubble() {
    LoadingBubble(LanguageManager.t("AI 思考中"))
}

/** Padded card in the app's surface colour; the shared frame of every row below. */
@Composable
fun AppCard(onClick: (() -> Unit)? = null, content: @Composable () -> Unit) {
    // The clickable modifier is appended only when onClick is non-null, so display-only cards get
    // no ripple or click semantics; fillMaxWidth makes every card span its list column.
    Card(
        modifier = Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        colors = CardDefaults.cardColors(containerColor = AppColors.SurfaceDark),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) { content() }
    }
}

@Composable
fun ModeCard(mode: AIMode, onClick: () -> Unit) {
    AppCard(onClick) {
        Text(mode.title, color = AppColors.TextPrimary, fontWeight = FontWeight.Bold)
        Text(mode.subtitle, color = AppColors.TextSecondary, fontSize = 12.sp)
    }
}

@Composable
fun CompanionRow(title: String, detail: String, icon: ImageVector, accent: Color, buttonLabel: String?, onClick: () -> Unit) {
    // The card and the optional trailing button both call the same onClick, so the button is a
    // visible cue rather than a separate action.
    AppCard(onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = accent)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(title, color = AppColors.TextPrimary, fontWeight = FontWeight.Bold)
                Text(detail, color = AppColors.TextSecondary, fontSize = 12.sp)
            }
            if (buttonLabel != null) TextButton(onClick = onClick) { Text(buttonLabel, color = accent) }
        }
    }
}

@Composable
fun CompanionScriptRow(title: String, detail: String, tag: String, onClick: () -> Unit) {
    // Delegates to StoryPickRow with locked fixed to false, so companion scripts never show the
    // lock icon; tag becomes the gold badge.
    StoryPickRow(title, detail, tag, false, onClick)
}

/** A locked row shows a lock icon; its click still goes to onClick, which decides where. */
@Composable
fun StoryPickRow(title: String, subtitle: String, badge: String?, locked: Boolean, onClick: () -> Unit) {
    AppCard(onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weighted column takes the leftover width, pushing the badge and lock to the
            // right edge; both trailing items are optional and may appear together.
            Column(Modifier.weight(1f)) {
                Text(title, color = AppColors.TextPrimary, fontWeight = FontWeight.Bold)
                Text(subtitle, color = AppColors.TextSecondary, fontSize = 12.sp)
            }
            if (badge != null) Text(badge, color = AppColors.PremiumGold, fontSize = 12.sp)
            if (locked) Icon(Icons.Default.Lock, contentDescription = null, tint = AppColors.PremiumGold)
        }
    }
}

@Composable
fun ScriptProductCard(product: ScriptProduct, onClick: () -> Unit) {
    // The badge joins the translated audience label and the display price as "label · price";
    // store rows are never drawn locked, so ownership is left entirely to onClick.
    StoryPickRow(product.title, product.description, "${LanguageManager.t(product.audience.label)} · ${product.displayPrice}", false, onClick)
}

@Composable
fun MyTemplateCard(
    template: SharedStoryTemplate,
    isPremium: Boolean,
    onOpen: () -> Unit,
    onDelete: () -> Unit,
    onShare: (Boolean) -> Unit,
) {
    AppCard(onOpen) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(template.title, color = AppColors.TextPrimary, fontWeight = FontWeight.Bold)
                // The subtitle pairs the audience label, shown as stored, with a translated public
                // or private marker chosen from isPublic.
                Text(template.audienceLabel + " · " + LanguageManager.t(if (template.isPublic) "公開" else "私人"), color = AppColors.TextSecondary, fontSize = 12.sp)
            }
            // Sharing publicly is a subscriber feature; the switch is shown only to them.
            if (isPremium) Switch(checked = template.isPublic, onCheckedChange = onShare, modifier = Modifier.testTag("publicSwitch"))
            // Delete is offered whatever the subscription state; the test tags give UI tests
            // stable handles on both controls.
            IconButton(onClick = onDelete, modifier = Modifier.testTag("deleteTemplate")) { ComposableSingletonsMainActivityKt.deleteIcon() }
        }
    }
}

@Composable
fun PublicTemplateCard(template: SharedStoryTemplate, onOpen: () -> Unit) {
    // A blank description falls back to the topic, and the masked author e-mail is appended, so
    // the subtitle reads "description-or-topic · masked e-mail"; the audience label becomes the
    // badge.
    StoryPickRow(template.title, template.description.ifBlank { template.topic } + " · " + template.maskedAuthorEmail, template.audienceLabel, false, onOpen)
}

@Composable
fun SessionCard(session: StorySession, onOpen: () -> Unit, onDelete: () -> Unit) {
    AppCard(onOpen) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(LanguageManager.localizedSessionTitle(session.title), color = AppColors.TextPrimary, fontWeight = FontWeight.Bold)
                // updatedAt is read as epoch milliseconds, the unit java.util.Date expects, and is
                // formatted in the device's default date-time style and locale.
                Text(DateFormat.getDateTimeInstance().format(Date(session.updatedAt)), color = AppColors.TextSecondary, fontSize = 12.sp)
            }
            IconButton(onClick = onDelete) { ComposableSingletonsMainActivityKt.deleteIcon() }
        }
    }
}
