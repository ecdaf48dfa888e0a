package flight.mode

import flight.mode.services.LanguageManager
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * With the system property flightmode.backend set (for example http://127.0.0.1:8080), every
     * host the app names is replaced by that server, paths kept; unset, the URL stays as written.
     */
    fun hostFor(url: String): String {
        val base = System.getProperty("flightmode.backend")?.trimEnd('/') ?: return url
        return base + url.toHttpUrl().encodedPath
    }

    /**
     * The language is read on each request, so a change applies to later calls without rebuilding
     * the client.
     */
    private val localeInterceptor = Interceptor { chain ->
        val locale = LanguageManager.currentLanguage.value.code
        val request = chain.request().newBuilder()
            .header("Accept-Language", locale)
            .header("X-FlightMode-Locale", locale)
            .build()
        chain.proceed(request)
    }

    private val httpClient = OkHttpClient.Builder()
        .addInterceptor(localeInterceptor)
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(hostFor("https://api.app.example/"))
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * One shared instance; every call passes through the locale interceptor.
     */
    val api: FlightModeApi = retrofit.create(FlightModeApi::class.java)
}
