/*
 * Keeps the app's chosen display language (Chinese, English or Japanese) and translates UI text
 * keyed by its Chinese source wording. initialize must run first. It opens the shared preferences,
 * then restores a saved language code or, failing that, picks one from the device locale list and
 * saves it. setLanguage changes the in-memory StateFlow and writes the same code under two
 * preference keys. t looks text up in a lazily built table of inline entries merged with
 * LocalizedStrings.map. localizedSessionTitle reuses t to rebuild numbered session titles in the
 * current language.
 */
package flight.mode.services

import android.content.Context
import android.content.SharedPreferences
import androidx.core.os.ConfigurationCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * As an object, a single instance holds the language, the preferences handle and the string table
 * for the whole process. Every screen that calls t therefore reads the same current language, and
 * one setLanguage call affects all of them.
 */
object LanguageManager {
    /**
     * Preference entry that holds AppLanguage.code of the active language. initialize reads it
     * back through AppLanguage.fromCode. Both initialize and setLanguage write it together with
     * "user_locale", always with the same value.
     */
    private const val PREF_KEY = "flightmode.appLanguage"

    /**
     * Starts at ZH so that t and any collectors have a language before initialize runs. initialize
     * then overwrites it with the saved or detected language. Only this object writes it; outside
     * code sees the read-only view below.
     */
    private val _currentLanguage = MutableStateFlow(AppLanguage.ZH)
    /**
     * Collectors get the current language at once and again whenever it changes. StateFlow drops
     * an assignment equal to the present value, so calling setLanguage with the active language
     * emits nothing. UI that must re-render on a switch should observe this flow, because t reads
     * the value only at the moment it is called.
     */
    val currentLanguage: StateFlow<AppLanguage> = _currentLanguage.asStateFlow()

    /**
     * Null until initialize runs, and it doubles as that method's run-once flag. While it is null,
     * the ?. chains in initialize and setLanguage skip writing. A setLanguage call made before
     * initialize therefore changes only the in-memory language, and the later initialize replaces
     * it with the saved or detected value.
     */
    private var prefs: SharedPreferences? = null

    // ─── Inline translations merged with LocalizedStrings ─────────────────────
    private val AppStrings: Map<String, Map<AppLanguage, String>> by lazy {
        // Each entry maps a Chinese source string to its ZH, EN and JA text, and the ZH value
        // repeats the key. Keys ending in "#%s" are format templates: localizedSessionTitle passes
        // their translations to String.format, so each EN and JA value must keep exactly one %s.
        // The whole table is built on the first access to AppStrings, which happens inside the
        // first t call.
        val inlineStrings = mapOf(
            "機上檔 | FlightMode AI" to mapOf(
                AppLanguage.ZH to "機上檔 | FlightMode AI",
                AppLanguage.EN to "FlightMode AI",
                AppLanguage.JA to "FlightMode AI"
            ),
            "與離線 AI 伴侶同飛" to mapOf(
                AppLanguage.ZH to "與離線 AI 伴侶同飛",
                AppLanguage.EN to "Fly with an offline AI companion",
                AppLanguage.JA to "オフラインAIコンパニオンと空の旅へ"
            ),
            "AI 飛行伴侶" to mapOf(
                AppLanguage.ZH to "AI 飛行伴侶",
                AppLanguage.EN to "AI Cabin Companion",
                AppLanguage.JA to "AIキャビンコンパニオン"
            ),
            "目的地市集" to mapOf(
                AppLanguage.ZH to "目的地市集",
                AppLanguage.EN to "Destination Market",
                AppLanguage.JA to "目的地マーケット"
            ),
            "劇本模板工房" to mapOf(
                AppLanguage.ZH to "劇本模板工房",
                AppLanguage.EN to "Story Template Studio",
                AppLanguage.JA to "ストーリーテンプレート工房"
            ),
            "設定" to mapOf(
                AppLanguage.ZH to "設定",
                AppLanguage.EN to "Settings",
                AppLanguage.JA to "設定"
            ),
            "故事訂閱" to mapOf(
                AppLanguage.ZH to "故事訂閱",
                AppLanguage.EN to "Story Subscription",
                AppLanguage.JA to "ストーリー購読"
            ),
            "解悶模式" to mapOf(
                AppLanguage.ZH to "解悶模式",
                AppLanguage.EN to "Boredom Mode",
                AppLanguage.JA to "退屈解消モード"
            ),
            "旅遊模式" to mapOf(
                AppLanguage.ZH to "旅遊模式",
                AppLanguage.EN to "Travel Mode",
                AppLanguage.JA to "旅行モード"
            ),
            "高效模式" to mapOf(
                AppLanguage.ZH to "高效模式",
                AppLanguage.EN to "Productive Mode",
                AppLanguage.JA to "生産的モード"
            ),
            "反思模式" to mapOf(
                AppLanguage.ZH to "反思模式",
                AppLanguage.EN to "Reflection Mode",
                AppLanguage.JA to "内省モード"
            ),
            "甜故模式" to mapOf(
                AppLanguage.ZH to "甜故模式",
                AppLanguage.EN to "Romance Story",
                AppLanguage.JA to "恋愛ストーリー"
            ),
            "互動 RPG · 起承轉合、高潮低潮。" to mapOf(
                AppLanguage.ZH to "互動 RPG · 起承轉合、高潮低潮。",
                AppLanguage.EN to "Interactive RPG with paced story arcs.",
                AppLanguage.JA to "起承転結のインタラクティブRPG。"
            ),
            "即興旅行計畫、急行清單與實用短語。" to mapOf(
                AppLanguage.ZH to "即興旅行計畫、急行清單與實用短語。",
                AppLanguage.EN to "Travel planning, landing checklists and useful phrases.",
                AppLanguage.JA to "旅行計画、到着チェックリスト、便利なフレーズ。"
            ),
            "寫作、計畫與點子整理。" to mapOf(
                AppLanguage.ZH to "寫作、計畫與點子整理。",
                AppLanguage.EN to "Writing, planning and idea organization.",
                AppLanguage.JA to "執筆、計画、アイデア整理。"
            ),
            "日記與冷靜的自我反思。" to mapOf(
                AppLanguage.ZH to "日記與冷靜的自我反思。",
                AppLanguage.EN to "Journaling and calm self-reflection.",
                AppLanguage.JA to "日記と穏やかな内省。"
            ),
            "18+ 甜故連載 · 有火藥味，唔死甜。" to mapOf(
                AppLanguage.ZH to "18+ 甜故連載 · 有火藥味，唔死甜。",
                AppLanguage.EN to "18+ romance serial with tension and choices.",
                AppLanguage.JA to "18+ 恋愛連載。緊張感と選択肢。"
            ),
            "新連載 #%s" to mapOf(
                AppLanguage.ZH to "新連載 #%s",
                AppLanguage.EN to "New Serial #%s",
                AppLanguage.JA to "新連載 #%s"
            ),
            "新對話 #%s" to mapOf(
                AppLanguage.ZH to "新對話 #%s",
                AppLanguage.EN to "New Chat #%s",
                AppLanguage.JA to "新規チャット #%s"
            ),
            "開始新連載" to mapOf(
                AppLanguage.ZH to "開始新連載",
                AppLanguage.EN to "Start New Serial",
                AppLanguage.JA to "新連載を開始"
            ),
            "開始新對話" to mapOf(
                AppLanguage.ZH to "開始新對話",
                AppLanguage.EN to "Start New Chat",
                AppLanguage.JA to "新規チャット"
            ),
            "刪除" to mapOf(
                AppLanguage.ZH to "刪除",
                AppLanguage.EN to "Delete",
                AppLanguage.JA to "削除"
            ),
            "語言" to mapOf(
                AppLanguage.ZH to "語言",
                AppLanguage.EN to "Language",
                AppLanguage.JA to "言語"
            ),
            "回答風格" to mapOf(
                AppLanguage.ZH to "回答風格",
                AppLanguage.EN to "Answer Style",
                AppLanguage.JA to "回答スタイル"
            ),
            "刪除帳戶" to mapOf(
                AppLanguage.ZH to "刪除帳戶",
                AppLanguage.EN to "Delete Account",
                AppLanguage.JA to "アカウント削除"
            ),
            "公開劇本" to mapOf(
                AppLanguage.ZH to "公開劇本",
                AppLanguage.EN to "Public Scripts",
                AppLanguage.JA to "公開脚本"
            ),
            "我的劇本" to mapOf(
                AppLanguage.ZH to "我的劇本",
                AppLanguage.EN to "My Scripts",
                AppLanguage.JA to "マイスクリプト"
            ),
            "免費每日掉落" to mapOf(
                AppLanguage.ZH to "免費每日掉落",
                AppLanguage.EN to "Free Daily Drops",
                AppLanguage.JA to "無料デイリードロップ"
            ),
            "資源包" to mapOf(
                AppLanguage.ZH to "資源包",
                AppLanguage.EN to "Resource Packs",
                AppLanguage.JA to "リソースパック"
            ),
            "下載模型" to mapOf(
                AppLanguage.ZH to "下載模型",
                AppLanguage.EN to "Download Model",
                AppLanguage.JA to "モデルをダウンロード"
            ),
            "已下載" to mapOf(
                AppLanguage.ZH to "已下載",
                AppLanguage.EN to "Downloaded",
                AppLanguage.JA to "ダウンロード済み"
            ),
            "送出" to mapOf(
                AppLanguage.ZH to "送出",
                AppLanguage.EN to "Send",
                AppLanguage.JA to "送信"
            ),
            "體力回復後可再開新故事" to mapOf(
                AppLanguage.ZH to "體力回復後可再開新故事",
                AppLanguage.EN to "You can start new stories once energy recovers",
                AppLanguage.JA to "体力が回復すると新しいストーリーを始められます"
            ),
            "登入成功！" to mapOf(
                AppLanguage.ZH to "登入成功！",
                AppLanguage.EN to "Signed in!",
                AppLanguage.JA to "ログインしました！"
            ),
            "發送失敗，請重試" to mapOf(
                AppLanguage.ZH to "發送失敗，請重試",
                AppLanguage.EN to "Failed to send. Please try again.",
                AppLanguage.JA to "送信に失敗しました。もう一度お試しください。"
            ),
            "驗證失敗，請重試" to mapOf(
                AppLanguage.ZH to "驗證失敗，請重試",
                AppLanguage.EN to "Verification failed. Please try again.",
                AppLanguage.JA to "認証に失敗しました。もう一度お試しください。"
            ),
            "網絡錯誤" to mapOf(
                AppLanguage.ZH to "網絡錯誤",
                AppLanguage.EN to "Network error",
                AppLanguage.JA to "ネットワークエラー"
            ),
            "小導遊" to mapOf(
                AppLanguage.ZH to "小導遊",
                AppLanguage.EN to "Mini Guide",
                AppLanguage.JA to "ミニガイド"
            ),
            "資源包已下載" to mapOf(
                AppLanguage.ZH to "資源包已下載",
                AppLanguage.EN to "Resource pack downloaded",
                AppLanguage.JA to "リソースパックをダウンロードしました"
            ),
            "內建專屬離線 AI 當地導遊、交通匯率、在地故事。" to mapOf(
                AppLanguage.ZH to "內建專屬離線 AI 當地導遊、交通匯率、在地故事。",
                AppLanguage.EN to "Built-in dedicated offline AI local guide, transit, exchange rates, and local stories.",
                AppLanguage.JA to "オフライン専用AI現地ガイド、交通、為替レート、ご当地ストーリーを内蔵。"
            ),
            "開場白首段 (Kickoff Prompt)" to mapOf(
                AppLanguage.ZH to "開場白首段 (Kickoff Prompt)",
                AppLanguage.EN to "Opening Paragraph (Kickoff Prompt)",
                AppLanguage.JA to "オープニング冒頭 (Kickoff Prompt)"
            ),
            "儲存到我的劇本（私人）" to mapOf(
                AppLanguage.ZH to "儲存到我的劇本（私人）",
                AppLanguage.EN to "Save to My Scripts (Private)",
                AppLanguage.JA to "マイスクリプトに保存（非公開）"
            ),
            "請填寫標題與開場白首段" to mapOf(
                AppLanguage.ZH to "請填寫標題與開場白首段",
                AppLanguage.EN to "Please fill in the title and opening paragraph",
                AppLanguage.JA to "タイトルとオープニング冒頭を入力してください"
            ),
            "模板已提交並公開" to mapOf(
                AppLanguage.ZH to "模板已提交並公開",
                AppLanguage.EN to "Template submitted and published",
                AppLanguage.JA to "テンプレートを提出して公開しました"
            ),
            "模板已提交（私人）" to mapOf(
                AppLanguage.ZH to "模板已提交（私人）",
                AppLanguage.EN to "Template submitted (Private)",
                AppLanguage.JA to "テンプレートを提出しました（非公開）"
            ),
            "需要有效訂閱才能上載模板" to mapOf(
                AppLanguage.ZH to "需要有效訂閱才能上載模板",
                AppLanguage.EN to "A valid subscription is required to upload templates",
                AppLanguage.JA to "テンプレートのアップロードには有効な購読が必要です"
            ),
            "上載失敗，請稍後再試" to mapOf(
                AppLanguage.ZH to "上載失敗，請稍後再試",
                AppLanguage.EN to "Upload failed. Please try again later.",
                AppLanguage.JA to "アップロードに失敗しました。後ほど再度お試しください。"
            ),
            "更新失敗" to mapOf(
                AppLanguage.ZH to "更新失敗",
                AppLanguage.EN to "Update failed",
                AppLanguage.JA to "更新に失敗しました"
            ),
            "已刪除" to mapOf(
                AppLanguage.ZH to "已刪除",
                AppLanguage.EN to "Deleted",
                AppLanguage.JA to "削除しました"
            ),
            "刪除失敗" to mapOf(
                AppLanguage.ZH to "刪除失敗",
                AppLanguage.EN to "Delete failed",
                AppLanguage.JA to "削除に失敗しました"
            ),
            "暫時未有公開模板" to mapOf(
                AppLanguage.ZH to "暫時未有公開模板",
                AppLanguage.EN to "No public templates yet",
                AppLanguage.JA to "公開テンプレートはまだありません"
            ),
            "成為首位上載並公開分享劇本模板的創作者。" to mapOf(
                AppLanguage.ZH to "成為首位上載並公開分享劇本模板的創作者。",
                AppLanguage.EN to "Be the first creator to upload and publicly share a story template.",
                AppLanguage.JA to "ストーリーテンプレートをアップロードして公開する最初のクリエイターになりましょう。"
            ),
            "自訂故事" to mapOf(
                AppLanguage.ZH to "自訂故事",
                AppLanguage.EN to "Custom Story",
                AppLanguage.JA to "カスタムストーリー"
            ),
            "主角姓名" to mapOf(
                AppLanguage.ZH to "主角姓名",
                AppLanguage.EN to "Protagonist Name",
                AppLanguage.JA to "主人公の名前"
            ),
            "對象 / 伙伴姓名" to mapOf(
                AppLanguage.ZH to "對象 / 伙伴姓名",
                AppLanguage.EN to "Partner / Companion Name",
                AppLanguage.JA to "相手 / パートナーの名前"
            ),
            "世界觀 / 場景" to mapOf(
                AppLanguage.ZH to "世界觀 / 場景",
                AppLanguage.EN to "Worldview / Setting",
                AppLanguage.JA to "世界観 / 舞台"
            ),
            "初始狀態 / 特殊物品 / 技能" to mapOf(
                AppLanguage.ZH to "初始狀態 / 特殊物品 / 技能",
                AppLanguage.EN to "Initial State / Special Items / Skills",
                AppLanguage.JA to "初期状態 / 特殊アイテム / スキル"
            ),
            "開始對話" to mapOf(
                AppLanguage.ZH to "開始對話",
                AppLanguage.EN to "Start Conversation",
                AppLanguage.JA to "会話を始める"
            ),
            "解鎖故事情節自訂" to mapOf(
                AppLanguage.ZH to "解鎖故事情節自訂",
                AppLanguage.EN to "Unlock Story Plot Customization",
                AppLanguage.JA to "ストーリー展開のカスタマイズを解除"
            ),
            "目的地離線包管理器" to mapOf(
                AppLanguage.ZH to "目的地離線包管理器",
                AppLanguage.EN to "Destination Offline Pack Manager",
                AppLanguage.JA to "目的地オフラインパック管理"
            ),
            "下載目的地 RAG 模型包以進行完全離線對話。每個包包含 LiteRT 大語言模型以及目的地知識庫數據。" to mapOf(
                AppLanguage.ZH to "下載目的地 RAG 模型包以進行完全離線對話。每個包包含 LiteRT 大語言模型以及目的地知識庫數據。",
                AppLanguage.EN to "Download destination RAG model packs for fully offline conversations. Each pack includes a LiteRT large language model and destination knowledge base data.",
                AppLanguage.JA to "完全オフライン対話のために目的地のRAGモデルパックをダウンロード。各パックにはLiteRT大規模言語モデルと目的地ナレッジベースのデータが含まれます。"
            ),
            "收錄文檔數" to mapOf(
                AppLanguage.ZH to "收錄文檔數",
                AppLanguage.EN to "Documents Included",
                AppLanguage.JA to "収録ドキュメント数"
            ),
            "已下載 (刪除)" to mapOf(
                AppLanguage.ZH to "已下載 (刪除)",
                AppLanguage.EN to "Downloaded (Delete)",
                AppLanguage.JA to "ダウンロード済み (削除)"
            ),
            "正在連接服務器..." to mapOf(
                AppLanguage.ZH to "正在連接服務器...",
                AppLanguage.EN to "Connecting to server...",
                AppLanguage.JA to "サーバーに接続中..."
            ),
            "模型下載成功！" to mapOf(
                AppLanguage.ZH to "模型下載成功！",
                AppLanguage.EN to "Model downloaded successfully!",
                AppLanguage.JA to "モデルのダウンロードに成功しました！"
            ),
            "下載錯誤" to mapOf(
                AppLanguage.ZH to "下載錯誤",
                AppLanguage.EN to "Download error",
                AppLanguage.JA to "ダウンロードエラー"
            ),
            "下載目的地資源包後，可用同一個離線 AI 模型化身當地小導遊（行程、交通、匯率、在地故事）。資源包只含目的地知識庫，毋須另載模型。" to mapOf(
                AppLanguage.ZH to "下載目的地資源包後，可用同一個離線 AI 模型化身當地小導遊（行程、交通、匯率、在地故事）。資源包只含目的地知識庫，毋須另載模型。",
                AppLanguage.EN to "Download a destination pack and the same offline AI model becomes a local guide (itineraries, transit, exchange rates, local stories). Packs contain only the destination knowledge base — no extra model download.",
                AppLanguage.JA to "目的地パックをダウンロードすると、同じオフラインAIモデルが現地ガイド（行程・交通・為替・ご当地ストーリー）に変身します。パックには目的地ナレッジベースのみが含まれ、別途モデルのダウンロードは不要です。"
            ),
            "下載資源包" to mapOf(
                AppLanguage.ZH to "下載資源包",
                AppLanguage.EN to "Download Pack",
                AppLanguage.JA to "パックをダウンロード"
            ),
            "已擁有 · 點擊下載目的地資源包" to mapOf(
                AppLanguage.ZH to "已擁有 · 點擊下載目的地資源包",
                AppLanguage.EN to "Owned · Tap to download the destination pack",
                AppLanguage.JA to "保有中 · タップして目的地パックをダウンロード"
            ),
            "用同一離線 AI 化身當地導遊：交通匯率、在地故事。" to mapOf(
                AppLanguage.ZH to "用同一離線 AI 化身當地導遊：交通匯率、在地故事。",
                AppLanguage.EN to "Turn the same offline AI into a local guide: transit, exchange rates, local stories.",
                AppLanguage.JA to "同じオフラインAIを現地ガイドに：交通、為替、ご当地ストーリー。"
            ),
            "尚未擁有任何資源包" to mapOf(
                AppLanguage.ZH to "尚未擁有任何資源包",
                AppLanguage.EN to "You don't own any resource packs yet",
                AppLanguage.JA to "リソースパックをまだ保有していません"
            ),
            "AI 思考中" to mapOf(
                AppLanguage.ZH to "AI 思考中",
                AppLanguage.EN to "AI is thinking",
                AppLanguage.JA to "AIが考え中"
            ),
            "故事設定" to mapOf(
                AppLanguage.ZH to "故事設定",
                AppLanguage.EN to "Story Setup",
                AppLanguage.JA to "ストーリー設定"
            ),
            "故事名稱" to mapOf(
                AppLanguage.ZH to "故事名稱",
                AppLanguage.EN to "Story Name",
                AppLanguage.JA to "ストーリー名"
            ),
            "回合數" to mapOf(
                AppLanguage.ZH to "回合數",
                AppLanguage.EN to "Rounds",
                AppLanguage.JA to "ラウンド数"
            ),
            "開始前可調整故事名稱、主角名字與回合數。" to mapOf(
                AppLanguage.ZH to "開始前可調整故事名稱、主角名字與回合數。",
                AppLanguage.EN to "Adjust the story name, main character and rounds before you start.",
                AppLanguage.JA to "開始前にストーリー名・主人公名・ラウンド数を調整できます。"
            ),
            "（未能產生回覆，請再試一次。）" to mapOf(
                AppLanguage.ZH to "（未能產生回覆，請再試一次。）",
                AppLanguage.EN to "(Couldn't generate a reply. Please try again.)",
                AppLanguage.JA to "（応答を生成できませんでした。もう一度お試しください。）"
            ),
            "已設定抵達提醒" to mapOf(
                AppLanguage.ZH to "已設定抵達提醒",
                AppLanguage.EN to "Arrival reminder set",
                AppLanguage.JA to "到着リマインダーを設定しました"
            ),
            "已即時推送此航班的抵達資料通知。" to mapOf(
                AppLanguage.ZH to "已即時推送此航班的抵達資料通知。",
                AppLanguage.EN to "An arrival notification for this flight has been pushed.",
                AppLanguage.JA to "このフライトの到着情報をプッシュ通知しました。"
            ),
            "請輸入航班號。" to mapOf(
                AppLanguage.ZH to "請輸入航班號。",
                AppLanguage.EN to "Please enter a flight number.",
                AppLanguage.JA to "便名を入力してください。"
            ),
            "需要網絡查詢真實航班資料；落地時間會排程本機抵達提醒。" to mapOf(
                AppLanguage.ZH to "需要網絡查詢真實航班資料；落地時間會排程本機抵達提醒。",
                AppLanguage.EN to "Network is required to look up real flight data; the landing time will schedule a local arrival reminder.",
                AppLanguage.JA to "実際のフライト情報の取得にはネットワークが必要です。着陸時刻に合わせて端末の到着リマインダーを設定します。"
            ),
            "例如 CX840" to mapOf(
                AppLanguage.ZH to "例如 CX840",
                AppLanguage.EN to "e.g. CX840",
                AppLanguage.JA to "例: CX840"
            ),
            "航班抵達時間" to mapOf(
                AppLanguage.ZH to "航班抵達時間",
                AppLanguage.EN to "Flight Arrival Time",
                AppLanguage.JA to "フライト到着時刻"
            ),
            "此頁只顯示航空資料供應商回傳的真實抵達資料；沒有資料時不顯示任何預設地點。" to mapOf(
                AppLanguage.ZH to "此頁只顯示航空資料供應商回傳的真實抵達資料；沒有資料時不顯示任何預設地點。",
                AppLanguage.EN to "This page only shows real arrival data returned by the flight data provider; when no data is available, no default location is shown.",
                AppLanguage.JA to "このページは航空データ提供元から返された実際の到着情報のみを表示します。データがない場合、既定の場所は表示されません。"
            ),
            "已擁有資源包" to mapOf(
                AppLanguage.ZH to "已擁有資源包",
                AppLanguage.EN to "Owned Resource Packs",
                AppLanguage.JA to "保有リソースパック"
            ),
            "未擁有目的地資源包" to mapOf(
                AppLanguage.ZH to "未擁有目的地資源包",
                AppLanguage.EN to "No destination resource packs owned",
                AppLanguage.JA to "目的地リソースパックを保有していません"
            ),
            "於市集或預載頁面取得目的地離線資源包。" to mapOf(
                AppLanguage.ZH to "於市集或預載頁面取得目的地離線資源包。",
                AppLanguage.EN to "Get destination offline resource packs from the Market or Preload page.",
                AppLanguage.JA to "マーケットまたはプリロードページで目的地オフラインリソースパックを入手できます。"
            ),
            "資源包已就緒" to mapOf(
                AppLanguage.ZH to "資源包已就緒",
                AppLanguage.EN to "Resource pack ready",
                AppLanguage.JA to "リソースパックの準備が完了しました"
            ),
            "尚未下載，請至預載頁面下載" to mapOf(
                AppLanguage.ZH to "尚未下載，請至預載頁面下載",
                AppLanguage.EN to "Not downloaded yet — download it from the Preload page.",
                AppLanguage.JA to "まだダウンロードされていません。プリロードページでダウンロードしてください。"
            ),
            "下載已擁有資源包" to mapOf(
                AppLanguage.ZH to "下載已擁有資源包",
                AppLanguage.EN to "Download Owned Resource Packs",
                AppLanguage.JA to "保有リソースパックをダウンロード"
            ),
            "自動續訂，可隨時於 App Store / Play Store 取消" to mapOf(
                AppLanguage.ZH to "自動續訂，可隨時於 App Store / Play Store 取消",
                AppLanguage.EN to "Auto-renews; cancel anytime in the App Store / Play Store.",
                AppLanguage.JA to "自動更新。App Store / Play Store でいつでもキャンセルできます。"
            ),
            "完整故事情節自訂" to mapOf(
                AppLanguage.ZH to "完整故事情節自訂",
                AppLanguage.EN to "Full Story Plot Customization",
                AppLanguage.JA to "ストーリー展開のフルカスタマイズ"
            ),
            "劇本模板上載" to mapOf(
                AppLanguage.ZH to "劇本模板上載",
                AppLanguage.EN to "Story Template Upload",
                AppLanguage.JA to "ストーリーテンプレートのアップロード"
            ),
            "公開或私人分享模板" to mapOf(
                AppLanguage.ZH to "公開或私人分享模板",
                AppLanguage.EN to "Share templates publicly or privately",
                AppLanguage.JA to "テンプレートを公開または非公開で共有"
            ),
            "無限開新故事" to mapOf(
                AppLanguage.ZH to "無限開新故事",
                AppLanguage.EN to "Unlimited new stories",
                AppLanguage.JA to "新ストーリー無制限"
            ),
            "訂閱成功！" to mapOf(
                AppLanguage.ZH to "訂閱成功！",
                AppLanguage.EN to "Subscription successful!",
                AppLanguage.JA to "購読が完了しました！"
            ),
            "失敗" to mapOf(
                AppLanguage.ZH to "失敗",
                AppLanguage.EN to "Failed",
                AppLanguage.JA to "失敗"
            ),
            "恢復購買成功！" to mapOf(
                AppLanguage.ZH to "恢復購買成功！",
                AppLanguage.EN to "Purchases restored successfully!",
                AppLanguage.JA to "購入を復元しました！"
            ),
            "恢復失敗" to mapOf(
                AppLanguage.ZH to "恢復失敗",
                AppLanguage.EN to "Restore failed",
                AppLanguage.JA to "復元に失敗しました"
            ),
            "需要更新" to mapOf(
                AppLanguage.ZH to "需要更新",
                AppLanguage.EN to "Update Required",
                AppLanguage.JA to "アップデートが必要です"
            ),
            "請更新至最新版本以繼續使用。" to mapOf(
                AppLanguage.ZH to "請更新至最新版本以繼續使用。",
                AppLanguage.EN to "Please update to the latest version to continue.",
                AppLanguage.JA to "最新バージョンに更新してご利用ください。"
            ),
            "立即更新" to mapOf(
                AppLanguage.ZH to "立即更新",
                AppLanguage.EN to "Update Now",
                AppLanguage.JA to "今すぐ更新"
            ),
            "準備離線 AI 模型" to mapOf(
                AppLanguage.ZH to "準備離線 AI 模型",
                AppLanguage.EN to "Prepare Offline AI Model",
                AppLanguage.JA to "オフラインAIモデルの準備"
            ),
            "首次使用需下載離線 AI 模型（Gemma 4），下載後即可在飛行模式下完全離線傾計與開故事。" to mapOf(
                AppLanguage.ZH to "首次使用需下載離線 AI 模型（Gemma 4），下載後即可在飛行模式下完全離線傾計與開故事。",
                AppLanguage.EN to "First-time setup downloads the offline AI model (Gemma 4). Once installed you can chat and play stories fully offline in flight mode.",
                AppLanguage.JA to "初回はオフラインAIモデル（Gemma 4）をダウンロードします。インストール後は機内モードでも完全オフラインでチャットやストーリーを楽しめます。"
            ),
            "下載離線 AI 模型" to mapOf(
                AppLanguage.ZH to "下載離線 AI 模型",
                AppLanguage.EN to "Download Offline AI Model",
                AppLanguage.JA to "オフラインAIモデルをダウンロード"
            ),
            "稍後再下載" to mapOf(
                AppLanguage.ZH to "稍後再下載",
                AppLanguage.EN to "Download later",
                AppLanguage.JA to "後でダウンロード"
            ),
            "選擇故事" to mapOf(
                AppLanguage.ZH to "選擇故事",
                AppLanguage.EN to "Choose a Story",
                AppLanguage.JA to "ストーリーを選ぶ"
            ),
            "自訂全新故事" to mapOf(
                AppLanguage.ZH to "自訂全新故事",
                AppLanguage.EN to "Create a New Custom Story",
                AppLanguage.JA to "新しいカスタムストーリーを作成"
            ),
            "由零開始設定角色、世界觀與開場。" to mapOf(
                AppLanguage.ZH to "由零開始設定角色、世界觀與開場。",
                AppLanguage.EN to "Set up characters, world and opening from scratch.",
                AppLanguage.JA to "キャラクター・世界観・オープニングをゼロから設定。"
            ),
            "內建劇本" to mapOf(
                AppLanguage.ZH to "內建劇本",
                AppLanguage.EN to "Built-in Scripts",
                AppLanguage.JA to "内蔵スクリプト"
            ),
            "目的地專屬故事" to mapOf(
                AppLanguage.ZH to "目的地專屬故事",
                AppLanguage.EN to "Destination Stories",
                AppLanguage.JA to "目的地専用ストーリー"
            ),
            "社群公開劇本" to mapOf(
                AppLanguage.ZH to "社群公開劇本",
                AppLanguage.EN to "Community Public Scripts",
                AppLanguage.JA to "コミュニティ公開脚本"
            ),
            "今日未有新劇本，稍後再來。" to mapOf(
                AppLanguage.ZH to "今日未有新劇本，稍後再來。",
                AppLanguage.EN to "No new stories today — check back later.",
                AppLanguage.JA to "本日の新ストーリーはありません。後ほどご確認ください。"
            ),
            "每日" to mapOf(
                AppLanguage.ZH to "每日",
                AppLanguage.EN to "Daily",
                AppLanguage.JA to "デイリー"
            ),
            "需資源包" to mapOf(
                AppLanguage.ZH to "需資源包",
                AppLanguage.EN to "Pack Required",
                AppLanguage.JA to "パックが必要"
            ),
            "搜尋劇本" to mapOf(
                AppLanguage.ZH to "搜尋劇本",
                AppLanguage.EN to "Search scripts",
                AppLanguage.JA to "脚本を検索"
            ),
            "訂閱用戶可在劇本模板工房創作並公開分享。" to mapOf(
                AppLanguage.ZH to "訂閱用戶可在劇本模板工房創作並公開分享。",
                AppLanguage.EN to "Subscribers can create and publicly share scripts in the Template Studio.",
                AppLanguage.JA to "購読者はテンプレート工房で脚本を作成し、公開して共有できます。"
            ),
            "購買成功！" to mapOf(
                AppLanguage.ZH to "購買成功！",
                AppLanguage.EN to "Purchase successful!",
                AppLanguage.JA to "購入が完了しました！"
            ),
            "購買失敗" to mapOf(
                AppLanguage.ZH to "購買失敗",
                AppLanguage.EN to "Purchase failed",
                AppLanguage.JA to "購入に失敗しました"
            ),
            "已擁有 · 前往預載頁面下載離線模型" to mapOf(
                AppLanguage.ZH to "已擁有 · 前往預載頁面下載離線模型",
                AppLanguage.EN to "Owned · download the offline model from the Preload page",
                AppLanguage.JA to "保有済み · プリロードページでオフラインモデルをダウンロード"
            )
        )
        // Map plus keeps the entries of both maps. On a key present in both, the entry from
        // LocalizedStrings.map wins, so that map can override any inline translation. The lazy
        // delegate computes the merged map once and returns the same instance afterwards.
        inlineStrings + LocalizedStrings.map
    }

    // ─── Translation helper ───────────────────────────────────────────────────
    fun t(key: String): String {
        // A key missing from the merged table comes back unchanged, so untranslated text shows in
        // its source form instead of failing. For example, t("Hello") returns "Hello".
        val perLang = AppStrings[key] ?: return key
        // Falls back from the active language to ZH and then to the key itself, covering an entry
        // that lacks the active language. Traced: with EN active, t("設定") finds the entry and
        // returns "Settings". With JA active, an entry holding only a ZH value returns that ZH
        // text.
        return perLang[_currentLanguage.value]
            ?: perLang[AppLanguage.ZH]
            ?: key
    }

    // ─── Initialisation ───────────────────────────────────────────────────────
    fun initialize(context: Context) {
        // Runs the setup only once. Later calls, even with a different Context, return at once and
        // keep the first preferences handle and the language that call produced.
        if (prefs != null) return

        // Uses the application context, so the singleton never keeps a reference to the Activity
        // or other short-lived context passed in. MODE_PRIVATE restricts the preferences file to
        // this app.
        prefs = context.applicationContext
            .getSharedPreferences("flightmode_prefs", Context.MODE_PRIVATE)

        // Null means no language has been stored yet, as on a first launch or after app data is
        // cleared, and control then goes to locale detection.
        val saved = prefs?.getString(PREF_KEY, null)
        if (saved != null) {
            // A stored choice wins over the device locale. A language picked with setLanguage
            // after initialize therefore survives restarts, even if the system language changes
            // later.
            _currentLanguage.value = AppLanguage.fromCode(saved)
        } else {
            // Auto-detect from system locale
            val detected = resolveSystemLanguage(context.applicationContext)
            // The detected language is both applied and saved. From the next launch the saved
            // branch runs, and the device locale is no longer consulted.
            _currentLanguage.value = detected
            // Writes the same code under PREF_KEY and "user_locale". apply updates the in-memory
            // preferences at once and writes to disk in the background, so the caller is not
            // blocked on file I/O.
            prefs?.edit()
                ?.putString(PREF_KEY, detected.code)
                ?.putString("user_locale", detected.code)
                ?.apply()
        }
    }

    /**
     * Maps the device's ordered locale list to the first supported language. initialize is the
     * only caller shown, and it passes the application context.
     */
    private fun resolveSystemLanguage(context: Context): AppLanguage {
        // ConfigurationCompat returns the configured locales in the user's preference order, so
        // the loop below respects that order rather than picking by language.
        val locales = ConfigurationCompat.getLocales(context.resources.configuration)
        // Traced for the list [fr-FR, ja-JP, en-US]: fr matches nothing, ja returns JA, and en is
        // never checked. An empty list skips the loop entirely.
        for (i in 0 until locales.size()) {
            // Only the language part of each locale is compared, so zh-TW, zh-CN and zh-HK all
            // give ZH, and en-GB gives EN. The ?. chain turns a null list entry into a null
            // subject that matches no branch, and the loop moves on.
            when (locales[i]?.language?.lowercase()) {
                "zh" -> return AppLanguage.ZH
                "en" -> return AppLanguage.EN
                "ja" -> return AppLanguage.JA
            }
        }
        // Reached when no listed locale is zh, en or ja, including when the list is empty. The
        // result is then ZH, the same as the flow's starting value.
        return AppLanguage.ZH
    }

    /**
     * The language switch for callers after initialize. The new value reaches currentLanguage
     * collectors immediately, and t returns text in the new language from its next call.
     */
    fun setLanguage(language: AppLanguage) {
        // The in-memory change happens first and does not depend on prefs, so the UI updates even
        // when the save below is skipped.
        _currentLanguage.value = language
        // Matches the write in initialize and keeps PREF_KEY and "user_locale" equal. While prefs
        // is still null, nothing is stored.
        prefs?.edit()
            ?.putString(PREF_KEY, language.code)
            ?.putString("user_locale", language.code)
            ?.apply()
    }

    // ─── Dynamic String Helpers ───────────────────────────────────────────────
    fun localizedSessionTitle(title: String): String {
        // Takes a title in its Chinese form, such as "新對話 #3", and returns it in the active
        // language without altering the input. Titles without either numbered prefix go straight
        // through t, so an unknown title comes back unchanged.
        return when {
            // The two numbered prefixes cannot both match, so the order of these branches does not
            // change the result. A title that is just the bare prefix leaves an empty suffix and,
            // with EN active, renders as "New Serial #".
            title.startsWith("新連載 #") -> {
                // Keeps everything after the prefix, whether or not it is a number, so "新連載 #12b"
                // yields "12b".
                val suffix = title.removePrefix("新連載 #")
                // The suffix is passed as a format argument, not as part of the format string, so
                // a % inside it is copied literally. Traced with EN: t gives "New Serial #%s", and
                // format fills in "12" to produce "New Serial #12".
                String.format(t("新連載 #%s"), suffix)
            }
            // Chat sessions get the same handling as the serial branch above, using their own
            // template entry.
            title.startsWith("新對話 #") -> {
                // removePrefix drops only the leading prefix. A second "新對話 #" later in the title
                // stays in the suffix.
                val suffix = title.removePrefix("新對話 #")
                // Traced with JA: "新對話 #3" gives the suffix "3", t returns "新規チャット #%s", and the
                // result is "新規チャット #3".
                String.format(t("新對話 #%s"), suffix)
            }
            else -> t(title)
        }
    }
}
