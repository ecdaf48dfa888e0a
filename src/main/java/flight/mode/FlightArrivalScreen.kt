/*
 * Lets the user type a flight number, asks the backend for that flight, and hands the answer to
 * FlightArrivalScheduler for an arrival notice. Two remembered states drive the screen: the typed
 * text and the last successful FlightInfo. The FlightInfo decides whether the bottom item is a
 * placeholder or a summary card. The lookup runs in a coroutine tied to the composition, and every
 * outcome, failures included, is reported with a Toast.
 */
package flight.mode

import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.gson.Gson
import flight.mode.services.BackendErrorBody
import flight.mode.services.FlightArrivalScheduler
import flight.mode.services.FlightInfo
import flight.mode.services.FlightLookupRequest
import flight.mode.services.LanguageManager
import kotlinx.coroutines.launch
import java.util.Locale

/** Looks a flight up and schedules (or posts at once) its arrival notice. */
@Composable
fun FlightArrivalScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val flightNumber = remember { mutableStateOf("") }
    val flight = remember { mutableStateOf<FlightInfo?>(null) }
    SubScreen(navController, LanguageManager.t("航班抵達時間")) {
        item(content = ComposableSingletonsMainActivityKt.flightInputHeaderItem)
        item {
            OutlinedTextField(
                value = flightNumber.value,
                onValueChange = { flightNumber.value = it },
                placeholder = ComposableSingletonsMainActivityKt.flightNumberPlaceholder,
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("flightNumber"),
            )
        }
        item {
            Button(
                onClick = {
                    val number = flightNumber.value.trim().uppercase(Locale.ROOT)
                    if (number.isEmpty()) {
                        // The input has already been trimmed and upper-cased with Locale.ROOT, so
                        // " ab12 " becomes "AB12"; a blank field stops here without any network
                        // call.
                        Toast.makeText(context, LanguageManager.t("請輸入航班號。"), Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    scope.launch {
                        // Thrown errors such as lost connectivity are caught by runCatching and
                        // reported with their message, leaving any earlier result on screen.
                        val response = runCatching { RetrofitClient.api.flightArrival(FlightLookupRequest(number)) }
                            .getOrElse {
                                Toast.makeText(context, LanguageManager.t("網絡錯誤") + ": ${it.localizedMessage}", Toast.LENGTH_SHORT).show()
                                return@launch
                            }
                        val body = response.body()
                        val info = body?.flight
                        // A non-success status and a body without a flight are handled alike. The
                        // error body is parsed as BackendErrorBody, and when it is absent or
                        // unparsable the generic failure text is shown instead.
                        if (!response.isSuccessful || info == null) {
                            val error = runCatching { Gson().fromJson(response.errorBody()?.string(), BackendErrorBody::class.java)?.error }.getOrNull()
                            Toast.makeText(context, error ?: LanguageManager.t("失敗"), Toast.LENGTH_LONG).show()
                            return@launch
                        }
                        // The result is stored before scheduling, so the summary card appears
                        // whatever the scheduler returns.
                        flight.value = info
                        // A missing notification title or body becomes an empty string, and a
                        // blank flight number in the response falls back to the typed one.
                        val firesAt = FlightArrivalScheduler.scheduleArrival(
                            context,
                            body.notification?.title.orEmpty(),
                            body.notification?.body.orEmpty(),
                            info.flightNumber.ifBlank { number },
                            info.arrivalSchedule,
                        )
                        // A null return from scheduleArrival is reported as an immediate notice
                        // rather than a scheduled reminder; both messages are translation keys.
                        val message = if (firesAt != null) "已設定抵達提醒" else "已即時推送此航班的抵達資料通知。"
                        Toast.makeText(context, LanguageManager.t(message), Toast.LENGTH_SHORT).show()
                    }
                },
                modifier = Modifier.fillMaxWidth().testTag("lookupFlight"),
            ) { Text(LanguageManager.t("航班抵達時間")) }
        }
        val info = flight.value
        // The placeholder shows only until a lookup succeeds; a later failed lookup does not clear
        // the card.
        if (info == null) {
            item(content = ComposableSingletonsMainActivityKt.noFlightQueriedItem)
        } else {
            item {
                AppCard {
                    Text("${info.flightNumber} · ${info.airline}", color = AppColors.TextPrimary, fontWeight = FontWeight.Bold)
                    Text("${info.originCity} (${info.origin}) → ${info.destinationCity} (${info.destination})", color = AppColors.TextSecondary)
                    Text("${info.departureTime} → ${info.arrivalTime}", color = AppColors.AccentTint, fontSize = 13.sp)
                }
            }
        }
    }
}
