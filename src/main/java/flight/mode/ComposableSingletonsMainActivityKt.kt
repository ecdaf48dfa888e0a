/*
 * Holds the app's fixed composable pieces (labels, icons, list items and button bodies) as vals of
 * one internal object, so each lambda is built once when the object initializes and every caller
 * gets that same instance. Rendering starts at appContent, which wraps navigationHostContent in
 * AppTheme and so reaches MainNavigationHost. The receiver type of each val decides where it fits:
 * RowScope for button bodies, LazyItemScope for lazy list items, ColumnScope for a column body,
 * and no receiver for plain slots such as labels, placeholders and icons. Most visible text is
 * resolved through LanguageManager.t each time the lambda composes, and colors are read from
 * AppColors.
 */
package flight.mode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import flight.mode.services.LanguageManager
import flight.mode.services.MarketplacePricing

/** Static composable content shared by the screens of MainActivity. */
internal object ComposableSingletonsMainActivityKt {
  /**
   * Root content of the theme; appContent passes this same instance to AppTheme on every
   * composition.
   */
  val navigationHostContent: @Composable () -> Unit = {
    MainNavigationHost()
  }

  /**
   * The lambda reads navigationHostContent only when it runs, after the whole object is
   * initialized, so the theme always wraps the navigation host.
   */
  val appContent: @Composable () -> Unit = {
    AppTheme(navigationHostContent)
  }

  /**
   * The RowScope receiver matches the content slot of Material3 buttons, so this val can be passed
   * straight in as a button body. The label is looked up through LanguageManager.t on each
   * composition, not once at startup.
   */
  val updateNowButtonContent: @Composable RowScope.() -> Unit = {
    Text(LanguageManager.t("\u7acb\u5373\u66f4\u65b0"), color = AppColors.PrimaryAccent)
  }

  /**
   * A plain slot with no receiver, as dialog titles take; bold weight and TextPrimary set it apart
   * from body text.
   */
  val updateRequiredTitle: @Composable () -> Unit = {
    Text(LanguageManager.t("\u9700\u8981\u66f4\u65b0"), color = AppColors.TextPrimary, fontWeight = FontWeight.Bold)
  }

  /**
   * Uses TextSecondary, the muted color this file gives to secondary or dismiss actions, unlike
   * the PrimaryAccent of updateNowButtonContent.
   */
  val downloadLaterButtonContent: @Composable RowScope.() -> Unit = {
    Text(LanguageManager.t("\u7a0d\u5f8c\u518d\u4e0b\u8f09"), color = AppColors.TextSecondary)
  }

  /**
   * No color is given, so Text takes the content color supplied by the enclosing text field.
   */
  val emailLabel: @Composable () -> Unit = {
    Text(LanguageManager.t("\u96fb\u90f5\u5730\u5740"))
  }

  val continueAsGuestButtonContent: @Composable RowScope.() -> Unit = {
    Text(LanguageManager.t("\u4ee5\u8a2a\u5ba2\u8eab\u4efd\u7e7c\u7e8c"), color = AppColors.TextSecondary)
  }

  /**
   * The leading "6 " is part of the single string handed to LanguageManager.t, so the digit is not
   * formatted in separately.
   */
  val verificationCodeLabel: @Composable () -> Unit = {
    Text(LanguageManager.t("6 \u4f4d\u6578\u9a57\u8b49\u78bc"))
  }

  val resendCodeButtonContent: @Composable RowScope.() -> Unit = {
    Text(LanguageManager.t("\u91cd\u65b0\u767c\u9001\u9a57\u8b49\u78bc"), color = AppColors.PrimaryAccent)
  }

  val changeEmailButtonContent: @Composable RowScope.() -> Unit = {
    Text(LanguageManager.t("\u66f4\u6539\u96fb\u90f5"), color = AppColors.TextSecondary)
  }

  /**
   * LazyItemScope content for a lazy list item; at 26.sp this header is the largest text in the
   * file.
   */
  val homeHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Text(
      LanguageManager.t("\u6a5f\u4e0a\u670d\u52d9\u8207\u5a1b\u6a02"),
      color = AppColors.TextPrimary,
      fontSize = 26.sp,
      fontWeight = FontWeight.Bold
    )
  }

  val chatModeHintItem: @Composable LazyItemScope.() -> Unit = {
    Text(
      LanguageManager.t("\u9078\u64c7\u5c0d\u8a71\u6a21\u5f0f\uff0c\u9032\u5165\u8a72\u6a21\u5f0f\u5605\u804a\u5929\u8a18\u9304\u3002"),
      color = AppColors.TextSecondary,
      fontSize = 12.sp
    )
  }

  /**
   * Passes the same argument to SectionTitle as storyMyScriptsTitleItem; they are separate vals,
   * so editing one leaves the other as it is.
   */
  val myScriptsTitleItem: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(LanguageManager.t("\u6211\u7684\u5287\u672c"))
  }

  /**
   * Divider in the card stroke color, so the line matches card borders.
   */
  val dividerItem: @Composable LazyItemScope.() -> Unit = {
    Divider(color = AppColors.CardStroke)
  }

  val downloadedGuidesHintItem: @Composable LazyItemScope.() -> Unit = {
    Text(
      LanguageManager.t("\u5df2\u4e0b\u8f09\u8cc7\u6e90\u5305\u5605\u5730\u9ede\u5c08\u5c6c\u5c0f\u5c0e\u904a\uff0c\u53ef\u76f4\u63a5\u958b\u804a\u3002"),
      color = AppColors.TextSecondary,
      fontSize = 12.sp
    )
  }

  val goToPreloadButtonContent: @Composable RowScope.() -> Unit = {
    Text(LanguageManager.t("\u524d\u5f80\u9810\u8f09\u76ee\u7684\u5730\u8cc7\u6e90\u5305"), color = Color.White)
  }

  val communityScriptsFreeHintItem: @Composable LazyItemScope.() -> Unit = {
    Text(
      LanguageManager.t("\u793e\u7fa4\u516c\u958b\u5287\u672c\u514d\u8cbb\u4f7f\u7528\uff0c\u7121\u9700\u53e6\u8cfc\u3002"),
      color = AppColors.TextSecondary,
      fontSize = 12.sp
    )
  }

  /**
   * The box fills the row width and centers the spinner with 20.dp padding; storyLoadingItem is
   * the same but with 16.dp.
   */
  val loadingItem: @Composable LazyItemScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxWidth().padding(20.dp), contentAlignment = Alignment.Center) {
      // No progress value is passed, so the indicator spins indefinitely until the list stops
      // emitting this item.
      CircularProgressIndicator(color = AppColors.PrimaryAccent)
    }
  }

  val searchScriptsPlaceholder: @Composable () -> Unit = {
    Text(LanguageManager.t("\u641c\u5c0b\u5287\u672c"), color = AppColors.TextSecondary)
  }

  /**
   * contentDescription is null, so accessibility services skip this icon.
   */
  val searchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, contentDescription = null, tint = AppColors.TextSecondary)
  }

  /**
   * EmptyPanel takes two translated strings in this order; every empty-state item here follows the
   * same two-argument pattern.
   */
  val noPublicScriptsItem: @Composable LazyItemScope.() -> Unit = {
    EmptyPanel(
      LanguageManager.t("\u66ab\u6642\u672a\u6709\u516c\u958b\u5287\u672c"),
      LanguageManager.t("\u8a02\u95b1\u7528\u6236\u53ef\u5728\u5287\u672c\u6a21\u677f\u5de5\u623f\u5275\u4f5c\u4e26\u516c\u958b\u5206\u4eab\u3002")
    )
  }

  val dailyScriptsTitleItem: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(LanguageManager.t("\u6bcf\u65e5\u65b0\u5287\u672c"))
  }

  val publicScriptsTitleItem: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(LanguageManager.t("\u516c\u958b\u5287\u672c"))
  }

  /**
   * AccentTint and bold make this the emphasized confirm action next to cancelButtonContent.
   */
  val startButtonContent: @Composable RowScope.() -> Unit = {
    Text(LanguageManager.t("\u958b\u59cb"), color = AppColors.AccentTint, fontWeight = FontWeight.Bold)
  }

  /**
   * Same arguments as dismissDeleteButtonContent; both render identical muted text.
   */
  val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(LanguageManager.t("\u53d6\u6d88"), color = AppColors.TextSecondary)
  }

  /**
   * White is hard-coded rather than taken from AppColors, so this title ignores theme color
   * changes.
   */
  val storySettingsTitle: @Composable () -> Unit = {
    Text(LanguageManager.t("\u6545\u4e8b\u8a2d\u5b9a"), color = Color.White)
  }

  val storyMyScriptsTitleItem: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(LanguageManager.t("\u6211\u7684\u5287\u672c"))
  }

  val storyDailyScriptsTitleItem: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(LanguageManager.t("\u6bcf\u65e5\u65b0\u5287\u672c"))
  }

  /**
   * 16.dp padding, a little tighter than the 20.dp of loadingItem and templatesLoadingItem.
   */
  val storyLoadingItem: @Composable LazyItemScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
      CircularProgressIndicator(color = AppColors.PrimaryAccent)
    }
  }

  /**
   * Muted 12.sp text used in place of a list, not an EmptyPanel.
   */
  val noDailyScriptsItem: @Composable LazyItemScope.() -> Unit = {
    Text(
      LanguageManager.t("\u4eca\u65e5\u672a\u6709\u65b0\u5287\u672c\uff0c\u7a0d\u5f8c\u518d\u4f86\u3002"),
      color = AppColors.TextSecondary,
      fontSize = 12.sp
    )
  }

  val builtInScriptsTitleItem: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(LanguageManager.t("\u5167\u5efa\u5287\u672c"))
  }

  val destinationStoriesTitleItem: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(LanguageManager.t("\u76ee\u7684\u5730\u5c08\u5c6c\u6545\u4e8b"))
  }

  val communityScriptsTitleItem: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(LanguageManager.t("\u793e\u7fa4\u516c\u958b\u5287\u672c"))
  }

  /**
   * ErrorRed tint marks a destructive action; with a null description, screen readers announce
   * nothing for the icon itself.
   */
  val deleteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = null, tint = AppColors.ErrorRed)
  }

  /**
   * Same muted 12.sp style as the other hint items, so all list hints look alike.
   */
  val customizationHintItem: @Composable LazyItemScope.() -> Unit = {
    Text(
      LanguageManager.t("\u89d2\u8272\u59d3\u540d\u53ef\u514d\u8cbb\u4fee\u6539\uff1b\u6545\u4e8b\u985e\u578b\u3001\u4e16\u754c\u89c0\u3001\u958b\u5834\u8207\u60c5\u7bc0\u7d04\u675f\u9808\u8a02\u95b1\u5f8c\u624d\u53ef\u81ea\u8a02\u3002"),
      color = AppColors.TextSecondary,
      fontSize = 12.sp
    )
  }

  /**
   * Icon, an 8.dp gap and text are laid out left to right by the row. The text joins four parts
   * with separators fixed in code: with a price "P" it reads t(a) + " P / " + t(b) + " " + t(c),
   * so a translation can change the words but not their order or the slash.
   */
  val subscribeToCustomizeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Lock, contentDescription = null, tint = AppColors.PremiumGold)
    Spacer(Modifier.width(8.dp))
    Text(
      LanguageManager.t("\u8a02\u95b1") + " " +
        MarketplacePricing.subscriptionDisplayPrice + " / " +
        LanguageManager.t("\u6708") + " " +
        LanguageManager.t("\u89e3\u9396\u6545\u4e8b\u60c5\u7bc0\u81ea\u8a02"),
      color = AppColors.PremiumGold
    )
  }

  /**
   * LoadingBubble receives a translated status string, while typingItem's TypingBubble takes no
   * text at all.
   */
  val modelLoadingItem: @Composable LazyItemScope.() -> Unit = {
    LoadingBubble(LanguageManager.t("\u6a21\u578b\u8f09\u5165\u4e2d"))
  }

  val typingItem: @Composable LazyItemScope.() -> Unit = {
    TypingBubble()
  }

  /**
   * The example inside the placeholder is part of the one lookup key, so it changes only through
   * LanguageManager.t.
   */
  val messagePlaceholder: @Composable () -> Unit = {
    Text(
      LanguageManager.t("\u8f38\u5165\u8a0a\u606f\uff0c\u4f8b\u5982\uff1a\u6211\u60f3\u52a0\u500b\u6545\u4e8b\u4eba\u7269"),
      color = AppColors.TextSecondary
    )
  }

  /**
   * Unlike most icons here, this one has a translated contentDescription, so an icon-only send
   * button is still announced.
   */
  val sendIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Send, contentDescription = LanguageManager.t("\u9001\u51fa"), tint = Color.White)
  }

  /**
   * Builds the same "t(a) P / t(b)" price text as subscribeToCustomizeButtonContent but stops
   * before the last part and sets no color, so the button's own content color applies.
   */
  val subscribeButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      LanguageManager.t("\u8a02\u95b1") + " " +
        MarketplacePricing.subscriptionDisplayPrice + " / " +
        LanguageManager.t("\u6708")
    )
  }

  /**
   * Null description, as with the other decorative icons; the enclosing button must supply any
   * label.
   */
  val refreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, contentDescription = null, tint = AppColors.TextSecondary)
  }

  /**
   * One of three title items that call SectionTitle; only the translated text differs.
   */
  val freeTemplatesTitleItem: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(LanguageManager.t("\u516c\u958b\u514d\u8cbb\u6a21\u677f"))
  }

  /**
   * Same layout as loadingItem: full width, 20.dp padding, centered spinner.
   */
  val templatesLoadingItem: @Composable LazyItemScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxWidth().padding(20.dp), contentAlignment = Alignment.Center) {
      CircularProgressIndicator(color = AppColors.PrimaryAccent)
    }
  }

  /**
   * Empty state shown for the templates list, built with the same EmptyPanel pattern as
   * noPublicScriptsItem.
   */
  val noPublicTemplatesItem: @Composable LazyItemScope.() -> Unit = {
    EmptyPanel(
      LanguageManager.t("\u66ab\u6642\u672a\u6709\u516c\u958b\u6a21\u677f"),
      LanguageManager.t("\u6210\u70ba\u9996\u4f4d\u4e0a\u8f09\u4e26\u516c\u958b\u5206\u4eab\u5287\u672c\u6a21\u677f\u7684\u5275\u4f5c\u8005\u3002")
    )
  }

  /**
   * Play icon, a 6.dp gap and the label, all white so they read on a filled accent button.
   */
  val startStoryButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.PlayArrow, contentDescription = null, tint = Color.White)
    Spacer(Modifier.width(6.dp))
    Text(LanguageManager.t("\u958b\u59cb\u6545\u4e8b"), color = Color.White)
  }

  /**
   * Icon and text both use ErrorRed, so the whole button body reads as destructive.
   */
  val deleteButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = null, tint = AppColors.ErrorRed)
    Spacer(Modifier.width(6.dp))
    Text(LanguageManager.t("\u522a\u9664"), color = AppColors.ErrorRed)
  }

  /**
   * Sign-out uses the same ErrorRed as the delete actions.
   */
  val signOutButtonContent: @Composable RowScope.() -> Unit = {
    Text(LanguageManager.t("\u767b\u51fa"), color = AppColors.ErrorRed)
  }

  val deleteAccountButtonContent: @Composable RowScope.() -> Unit = {
    Text(LanguageManager.t("\u522a\u9664\u5e33\u6236"), color = AppColors.ErrorRed)
  }

  /**
   * No color, so the button's default content color applies.
   */
  val signInButtonContent: @Composable RowScope.() -> Unit = {
    Text(LanguageManager.t("\u8a3b\u518a\u6216\u767b\u5165"))
  }

  /**
   * Same key as restorePurchasesTextButtonContent but no explicit color; the two differ only in
   * how they are tinted.
   */
  val restorePurchasesButtonContent: @Composable RowScope.() -> Unit = {
    Text(LanguageManager.t("\u6062\u5fa9\u8cfc\u8cb7"))
  }

  /**
   * Confirm and dismiss bodies for the delete-account dialog; only the confirm side is red.
   */
  val confirmDeleteButtonContent: @Composable RowScope.() -> Unit = {
    Text(LanguageManager.t("\u78ba\u8a8d\u522a\u9664"), color = AppColors.ErrorRed)
  }

  val dismissDeleteButtonContent: @Composable RowScope.() -> Unit = {
    Text(LanguageManager.t("\u53d6\u6d88"), color = AppColors.TextSecondary)
  }

  /**
   * Title and body slots of the delete-account dialog, in TextPrimary and TextSecondary.
   */
  val deleteAccountDialogTitle: @Composable () -> Unit = {
    Text(LanguageManager.t("\u78ba\u8a8d\u522a\u9664\u5e33\u6236\uff1f"), color = AppColors.TextPrimary)
  }

  val deleteAccountDialogText: @Composable () -> Unit = {
    Text(
      LanguageManager.t("\u6b64\u64cd\u4f5c\u5c07\u6c38\u4e45\u522a\u9664\u60a8\u7684\u5e33\u6236\u53ca\u6240\u6709\u76f8\u95dc\u6578\u64da\uff0c\u4e14\u7121\u6cd5\u5fa9\u539f\u3002"),
      color = AppColors.TextSecondary
    )
  }

  /**
   * The whole string, parentheses included, goes to LanguageManager.t as one argument.
   */
  val downloadedDeleteButtonContent: @Composable RowScope.() -> Unit = {
    Text(LanguageManager.t("\u5df2\u4e0b\u8f09 (\u522a\u9664)"), color = AppColors.ErrorRed, fontSize = 12.sp)
  }

  /**
   * The amount " 15 HKD" is a fixed literal appended after the translated word, unlike the
   * subscription price, which comes from MarketplacePricing; changing the pack price means editing
   * this line. A 14.dp lock icon and a 4.dp gap keep the icon in scale with the 12.sp text.
   */
  val purchaseButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color.White)
    Spacer(Modifier.width(4.dp))
    Text(LanguageManager.t("\u8cfc\u8cb7") + " 15 HKD", color = Color.White, fontSize = 12.sp)
  }

  /**
   * White 12.sp text, matching purchaseButtonContent so both pack actions have the same size.
   */
  val downloadPackButtonContent: @Composable RowScope.() -> Unit = {
    Text(LanguageManager.t("\u4e0b\u8f09\u8cc7\u6e90\u5305"), color = Color.White, fontSize = 12.sp)
  }

  /**
   * The Column stacks a header row above a hint, and the Row centers the 26.dp icon against the
   * 20.sp title on the vertical axis.
   */
  val flightInputHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Column {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
          Icons.Default.Notifications,
          contentDescription = null,
          modifier = Modifier.size(26.dp),
          tint = AppColors.NeonBlue
        )
        // A 10.dp horizontal gap between icon and title.
        Spacer(Modifier.width(10.dp))
        Text(
          LanguageManager.t("\u8f38\u5165\u822a\u73ed\u865f"),
          color = Color.White,
          fontSize = 20.sp,
          fontWeight = FontWeight.Bold
        )
      }
      // A 6.dp vertical gap separates the header row from the hint text below.
      Spacer(Modifier.height(6.dp))
      Text(
        LanguageManager.t("\u9700\u8981\u7db2\u7d61\u67e5\u8a62\u771f\u5be6\u822a\u73ed\u8cc7\u6599\uff1b\u843d\u5730\u6642\u9593\u6703\u6392\u7a0b\u672c\u6a5f\u62b5\u9054\u63d0\u9192\u3002"),
        color = AppColors.TextSecondary,
        fontSize = 12.sp
      )
    }
  }

  /**
   * The sample flight code is inside the translated string, so it is displayed only as returned by
   * LanguageManager.t.
   */
  val flightNumberPlaceholder: @Composable () -> Unit = {
    Text(LanguageManager.t("\u4f8b\u5982 CX840"), color = AppColors.TextSecondary)
  }

  /**
   * Empty state shown for the flight lookup before any result is present.
   */
  val noFlightQueriedItem: @Composable LazyItemScope.() -> Unit = {
    EmptyPanel(
      LanguageManager.t("\u5c1a\u672a\u67e5\u8a62\u822a\u73ed"),
      LanguageManager.t("\u6b64\u9801\u53ea\u986f\u793a\u822a\u7a7a\u8cc7\u6599\u4f9b\u61c9\u5546\u56de\u50b3\u7684\u771f\u5be6\u62b5\u9054\u8cc7\u6599\uff1b\u6c92\u6709\u8cc7\u6599\u6642\u4e0d\u986f\u793a\u4efb\u4f55\u9810\u8a2d\u5730\u9ede\u3002")
    )
  }

  /**
   * Title and empty-state items come in pairs for owned scripts and owned packs, all using
   * SectionTitle and EmptyPanel.
   */
  val ownedScriptsTitleItem: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(LanguageManager.t("\u5df2\u64c1\u6709\u5287\u672c"))
  }

  val noOwnedScriptsItem: @Composable LazyItemScope.() -> Unit = {
    EmptyPanel(
      LanguageManager.t("\u5c1a\u672a\u64c1\u6709\u5287\u672c"),
      LanguageManager.t("\u524d\u5f80\u5e02\u96c6\u9818\u53d6\u6bcf\u65e5\u514d\u8cbb\u5287\u672c\uff0c\u6216\u8a02\u95b1\u89e3\u9396\u5168\u90e8\u5287\u672c\u3002")
    )
  }

  val ownedPacksTitleItem: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(LanguageManager.t("\u5df2\u64c1\u6709\u8cc7\u6e90\u5305"))
  }

  val noOwnedPacksItem: @Composable LazyItemScope.() -> Unit = {
    EmptyPanel(
      LanguageManager.t("\u672a\u64c1\u6709\u76ee\u7684\u5730\u8cc7\u6e90\u5305"),
      LanguageManager.t("\u65bc\u5e02\u96c6\u6216\u9810\u8f09\u9801\u9762\u53d6\u5f97\u76ee\u7684\u5730\u96e2\u7dda\u8cc7\u6e90\u5305\u3002")
    )
  }

  /**
   * ColumnScope content: a price row, a renewal note, then SUBSCRIPTION_PRODUCT_ID shown raw in
   * 10.sp, not passed through LanguageManager.t.
   */
  val subscriptionPanelContent: @Composable ColumnScope.() -> Unit = {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
      Text(LanguageManager.t("\u6708\u8cbb"), color = Color.White)
      // The price string from MarketplacePricing is shown as is, not translated, in 24.sp bold.
      // SpaceBetween in the full-width row pins the label to the left edge and the price to the
      // right.
      Text(
        MarketplacePricing.subscriptionDisplayPrice,
        color = Color.White,
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold
      )
    }
    Text(
      LanguageManager.t("\u81ea\u52d5\u7e8c\u8a02\uff0c\u53ef\u96a8\u6642\u65bc App Store / Play Store \u53d6\u6d88"),
      color = AppColors.TextSecondary,
      fontSize = 12.sp
    )
    Text(MarketplacePricing.SUBSCRIPTION_PRODUCT_ID, color = AppColors.TextSecondary, fontSize = 10.sp)
  }

  /**
   * Muted TextSecondary variant of restorePurchasesButtonContent, with the same key.
   */
  val restorePurchasesTextButtonContent: @Composable RowScope.() -> Unit = {
    Text(LanguageManager.t("\u6062\u5fa9\u8cfc\u8cb7"), color = AppColors.TextSecondary)
  }

  /**
   * No tint, so Icon uses the content color of its container; settingsIcon does the same.
   */
  val playIcon: @Composable () -> Unit = {
    Icon(Icons.Default.PlayArrow, contentDescription = null)
  }

  /**
   * Label with no color, so it also follows the container's content color.
   */
  val entertainmentLabel: @Composable () -> Unit = {
    Text(LanguageManager.t("\u6a5f\u4e0a\u5a1b\u6a02"))
  }

  val settingsIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Settings, contentDescription = null)
  }

  val settingsLabel: @Composable () -> Unit = {
    Text(LanguageManager.t("\u8a2d\u5b9a"))
  }

  /**
   * The description "Back" is a literal that skips LanguageManager.t, so it stays the same
   * whatever language is set.
   */
  val backIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White)
  }
}
