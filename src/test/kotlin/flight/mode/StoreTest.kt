/*
 * Walks the destination pack store and the paywall against the stub backend. It covers listing the
 * backend's packs, a subscriber downloading, opening and deleting the HKG pack, and a pack
 * purchase and a subscription that fail with a toast. State in DestinationPackManager and
 * BillingManager is checked directly as well as through the screens.
 */
package flight.mode

import androidx.compose.ui.test.performClick
import flight.mode.services.BillingManager
import flight.mode.services.DestinationPackManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// Taller than the default so every row is composed; a width qualifier freezes dialogs with text fields.
@Config(qualifiers = "h2400dp")
class StoreTest : AppTestSupport() {
    @Test
    fun preloadListsTheBackendsPacks() {
        launch("buyer@example.com")
        text("目的地離線包管理器").performClick()
        waitForText("Hong Kong (HKG)")
        // text() waits for its node, so these lines assert that the rows are present without a
        // separate check.
        text("Tokyo (NRT)")
        text("收錄文檔數: 2", substring = true)
    }

    @Test
    fun subscriberDownloadsAPackSeesItReadyThenDeletesIt() {
        launch("member@example.com", subscribed = true)
        // The backend must confirm premium before the store is opened, so that it offers the
        // download to a subscriber.
        waitFor("condition", 15_000) { BillingManager.backendPremium.value }
        text("目的地離線包管理器").performClick()
        waitForText("Hong Kong (HKG)")
        text("下載資源包").performClick()
        waitForToast("資源包已下載")
        assertTrue(DestinationPackManager.hasDownloaded("HKG"))
        back()
        text("已擁有資源包").performClick()
        text("HKG · 資源包已就緒").performClick()
        back()
        text("目的地離線包管理器").performClick()
        text("已下載 (刪除)").performClick()
        // Deletion finishes asynchronously, so this waits until the pack is gone.
        waitFor("condition", 10_000) { !DestinationPackManager.hasDownloaded("HKG") }
    }

    @Test
    fun unpaidPackPurchaseFailsAndStaysUnowned() {
        launch("buyer@example.com")
        text("目的地離線包管理器").performClick()
        waitForText("Hong Kong (HKG)")
        text("購買 15 HKD").performClick()
        waitForToast("購買失敗")
        assertFalse("HKG" in BillingManager.purchasedDestinations.value)
        // The buy button must still be shown after the failure.
        text("購買 15 HKD")
    }

    @Test
    fun paywallSubscribeFailsWhileTheStoreIsUnreachable() {
        launch("buyer@example.com")
        text("故事訂閱").performClick()
        text("訂閱 HK$ 28 / 月").performClick()
        waitForToast("失敗")
        assertFalse(BillingManager.backendPremium.value)
    }
}
