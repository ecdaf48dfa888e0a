/*
 * STAND-IN for the app's backend (api.app.example, api.travelguide.example, api.models-host.example),
 * which can't be reached from here. A small HTTP server on a free loopback port that does the real
 * work on its own state and the data files in stubs/data: sign-in codes it generates and checks,
 * users, subscriptions, check-in streaks, story templates, destination packs, flights, generated model
 * files and push tokens. start() sets the system property flightmode.backend, which points every host
 * the app names at this server. The mail server is not rebuilt: each code is printed and appended to
 * target/stub-mail.log, and codeFor() hands it to tests.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object StubBackend {
    const val PROPERTY = "flightmode.backend"
    private const val STREAK_REWARD_EVERY = 7

    private val gson = Gson()
    private val random = SecureRandom()
    private val dataDir = File("stubs/data")
    private var server: HttpServer? = null

    private val codes = ConcurrentHashMap<String, String>()
    private val users = ConcurrentHashMap<String, Int>()
    private val subscribers = ConcurrentHashMap.newKeySet<String>()
    private val checkIns = ConcurrentHashMap<String, Pair<LocalDate, Int>>()
    private val templates = CopyOnWriteArrayList<JsonObject>()
    val pushTokens = ConcurrentHashMap<String, String>()

    /** Length of each generated model file; the app treats 500 MB or less as incomplete. */
    @Volatile var modelBytes: Long = 500_000_001L

    /** Served by api/app-config. */
    val appConfig: JsonObject = JsonObject().apply {
        addProperty("minimumVersion", "1.0")
        addProperty("latestVersion", "1.0")
        addProperty("updateUrl", "https://example.invalid/flightmode/update")
        addProperty("forceUpdate", false)
    }

    /** Starts once per JVM and returns the base URL; later calls return the same one. */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            it.createContext("/") { exchange -> handle(exchange) }
            it.start()
            server = it
            reset()
        }
        val url = "http://127.0.0.1:${running.address.port}"
        System.setProperty(PROPERTY, url)
        return url
    }

    /** Clears every user-made record and reloads the seeded templates. */
    fun reset() {
        codes.clear(); users.clear(); subscribers.clear(); checkIns.clear(); pushTokens.clear()
        templates.clear()
        templates += readList("templates.json")
        appConfig.addProperty("forceUpdate", false)
        modelBytes = 500_000_001L
    }

    fun codeFor(email: String): String? = codes[email.lowercase()]

    fun setSubscription(email: String, active: Boolean) {
        if (active) subscribers += email.lowercase() else subscribers -= email.lowercase()
    }

    fun streakOf(email: String): Int = checkIns[email.lowercase()]?.second ?: 0

    fun templatesOf(email: String): List<JsonObject> = templates.filter { it.str("authorEmail") == email.lowercase() }

    private fun readList(name: String): List<JsonObject> =
        gson.fromJson(File(dataDir, name).readText(), object : TypeToken<List<JsonObject>>() {}.type)

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.trimEnd('/')
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val json = if (body.isBlank()) JsonObject() else gson.fromJson(body, JsonObject::class.java)
            val method = exchange.requestMethod
            when {
                path.startsWith("/models/") -> return sendModel(exchange)
                method == "POST" && path == "/api/auth/request-code" -> requestCode(exchange, json)
                method == "POST" && path == "/api/auth/verify-code" -> verifyCode(exchange, json)
                method == "POST" && path == "/api/auth/delete-account" -> deleteAccount(exchange, json)
                method == "GET" && path == "/api/subscriptions/status" -> {
                    val active = query["email"].orEmpty().lowercase() in subscribers
                    send(exchange, 200, mapOf("isActive" to active, "status" to if (active) "active" else "inactive", "priceHkd" to 28.0))
                }
                method == "POST" && path == "/api/retention/check-in" -> checkIn(exchange, json)
                method == "POST" && path == "/api/flight/arrival-notification" -> flightArrival(exchange, json)
                method == "GET" && path == "/api/destination/packs" -> send(exchange, 200, readList("packs.json").map {
                    mapOf("destination" to it.str("destination"), "city" to it.str("city"), "updatedAt" to it.str("updatedAt"),
                        "documentCount" to (it.getAsJsonArray("ragDocuments")?.size() ?: 0))
                })
                method == "GET" && path == "/api/destination/pack" -> {
                    val pack = readList("packs.json").firstOrNull { it.str("destination") == query["destination"].orEmpty().uppercase() }
                    if (pack == null) error(exchange, 404, "Unknown destination") else send(exchange, 200, pack)
                }
                method == "GET" && path == "/api/story-templates" -> send(exchange, 200, templates.filter { it.get("isPublic").asBoolean })
                method == "GET" && path == "/api/story-templates/mine" -> send(exchange, 200, templatesOf(query["email"].orEmpty()))
                method == "POST" && path == "/api/story-templates" -> uploadTemplate(exchange, json)
                path.startsWith("/api/story-templates/") -> changeTemplate(exchange, method, path.substringAfterLast("/"), query, json)
                method == "GET" && path == "/api/app-config" -> send(exchange, 200, appConfig)
                method == "POST" && path == "/api/push/register" -> {
                    pushTokens[json.str("email").lowercase()] = json.str("token")
                    send(exchange, 200, mapOf("ok" to true))
                }
                else -> error(exchange, 404, "No route for $method $path")
            }
        } catch (e: Exception) {
            error(exchange, 500, e.toString())
        }
    }

    private fun requestCode(exchange: HttpExchange, json: JsonObject) {
        val email = json.str("email").lowercase()
        if (!email.contains("@")) return error(exchange, 400, "Invalid email")
        val code = "%06d".format(random.nextInt(1_000_000))
        codes[email] = code
        val line = "[stub mail] sign-in code for $email: $code"
        println(line)
        File("target").mkdirs()
        File("target/stub-mail.log").appendText(line + "\n")
        send(exchange, 200, mapOf("ok" to true, "message" to "Code sent"))
    }

    private fun verifyCode(exchange: HttpExchange, json: JsonObject) {
        val email = json.str("email").lowercase()
        if (codes[email] == null || codes[email] != json.str("code")) return error(exchange, 400, "Invalid or expired code")
        codes.remove(email)
        val id = users.getOrPut(email) { users.size + 1 }
        send(exchange, 200, mapOf("userId" to id, "email" to email, "message" to "Signed in"))
    }

    private fun deleteAccount(exchange: HttpExchange, json: JsonObject) {
        val email = json.str("email").lowercase()
        if (users[email] != json.get("userId")?.asInt) return error(exchange, 404, "No such account")
        users.remove(email); subscribers.remove(email); checkIns.remove(email); pushTokens.remove(email)
        templates.removeIf { it.str("authorEmail") == email }
        send(exchange, 200, mapOf("ok" to true, "message" to "Account deleted"))
    }

    /** One check-in a day; consecutive days grow the streak, a gap restarts it, every 7th day rewards. */
    private fun checkIn(exchange: HttpExchange, json: JsonObject) {
        val email = json.str("email").lowercase()
        val today = LocalDate.now()
        val previous = checkIns[email]
        val streak = when {
            previous == null -> 1
            previous.first == today -> previous.second
            previous.first == today.minusDays(1) -> previous.second + 1
            else -> 1
        }
        val start = today.minusDays((streak - 1).toLong())
        val granted = previous?.first != today && streak % STREAK_REWARD_EVERY == 0
        checkIns[email] = today to streak
        send(exchange, 200, mapOf(
            "ok" to true, "checkInDate" to today.toString(), "streakCount" to streak, "streakStartDate" to start.toString(),
            "nextRewardAt" to (streak / STREAK_REWARD_EVERY + 1) * STREAK_REWARD_EVERY, "rewardGranted" to granted,
        ))
    }

    /** Times come from the flight table's offsets from now; the reminder fires at arrival. */
    private fun flightArrival(exchange: HttpExchange, json: JsonObject) {
        val number = json.str("flightNumber").uppercase().replace(" ", "")
        val row = readList("flights.json").firstOrNull { it.str("flightNumber") == number }
            ?: return error(exchange, 404, "Flight $number not found")
        val arrival = Instant.now().plusSeconds(row.get("arrivalInMinutes").asLong * 60)
        val durationSeconds = row.get("durationMinutes").asLong * 60
        val flight = mapOf(
            "flightNumber" to number, "airline" to row.str("airline"),
            "origin" to row.str("origin"), "originCity" to row.str("originCity"),
            "destination" to row.str("destination"), "destinationCity" to row.str("destinationCity"),
            "departureTime" to arrival.minusSeconds(durationSeconds).toString(), "arrivalTime" to arrival.toString(),
            "durationSeconds" to durationSeconds.toDouble(),
            "arrivalSchedule" to mapOf("fireEpochMillis" to arrival.toEpochMilli()),
        )
        val notification = mapOf(
            "title" to "$number → ${row.str("destinationCity")}",
            "body" to "$number from ${row.str("originCity")} arrives at ${row.str("destinationCity")} (${row.str("destination")}) at $arrival.",
        )
        send(exchange, 200, mapOf("flight" to flight, "notification" to notification))
    }

    private fun uploadTemplate(exchange: HttpExchange, json: JsonObject) {
        val email = json.str("authorEmail").lowercase()
        if (email !in subscribers) return error(exchange, 403, "An active subscription is required to upload templates")
        if (json.str("title").isBlank() || json.str("kickoffPrompt").isBlank()) return error(exchange, 400, "Title and kickoff are required")
        val template = json.deepCopy().apply {
            addProperty("id", UUID.randomUUID().toString())
            addProperty("authorEmail", email)
            addProperty("authorUserId", users[email])
            addProperty("isUserCreated", true)
            addProperty("createdAt", Instant.now().toString())
        }
        templates += template
        send(exchange, 201, template)
    }

    /** Only the author may delete a template or change its visibility. */
    private fun changeTemplate(exchange: HttpExchange, method: String, id: String, query: Map<String, String>, json: JsonObject) {
        val template = templates.firstOrNull { it.str("id") == id } ?: return error(exchange, 404, "No such template")
        val email = (query["email"] ?: json.str("authorEmail")).lowercase()
        if (template.str("authorEmail") != email) return error(exchange, 403, "Only the author may change this template")
        when (method) {
            "DELETE" -> {
                templates.remove(template)
                send(exchange, 200, mapOf("ok" to true, "message" to "Deleted"))
            }
            "PATCH" -> {
                template.addProperty("isPublic", json.get("isPublic").asBoolean)
                send(exchange, 200, template)
            }
            else -> error(exchange, 405, "Method not allowed")
        }
    }

    /** Deterministic generated bytes of the configured length, streamed in blocks. */
    private fun sendModel(exchange: HttpExchange) {
        val length = modelBytes
        exchange.sendResponseHeaders(200, length)
        exchange.responseBody.use { out ->
            val block = ByteArray(64 * 1024) { (it % 251).toByte() }
            var left = length
            while (left > 0) {
                val n = minOf(left, block.size.toLong()).toInt()
                out.write(block, 0, n)
                left -= n
            }
        }
    }

    private fun send(exchange: HttpExchange, status: Int, value: Any) {
        val bytes = gson.toJson(value).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun error(exchange: HttpExchange, status: Int, message: String) = send(exchange, status, mapOf("error" to message))

    private fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
}
