/*
 * Declares the backend's HTTP endpoints as Retrofit suspend functions, covering sign-in codes,
 * account deletion, subscription status, retention check-ins, flight arrival alerts, destination
 * packs, story templates and app config. Each call returns a Retrofit Response rather than a bare
 * body. Callers must therefore check isSuccessful and read body() themselves, because an error
 * status does not throw. Paths are relative, so they resolve against whatever base URL the
 * Retrofit instance was built with.
 */
package flight.mode

import flight.mode.services.FlightArrivalResponse
import flight.mode.services.FlightLookupRequest
import flight.mode.services.SharedStoryTemplate

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FlightModeApi {
    @POST("api/auth/request-code")
    suspend fun requestCode(@Body request: RequestCodeRequest): Response<GeneralResponse>

    @POST("api/auth/verify-code")
    suspend fun verifyCode(@Body request: VerifyCodeRequest): Response<VerifyCodeResponse>

    @POST("api/auth/delete-account")
    suspend fun deleteAccount(@Body request: DeleteAccountRequest): Response<GeneralResponse>

    /**
     * The email goes in the query string, as in api/subscriptions/status?email=..., not in a body.
     */
    @GET("api/subscriptions/status")
    suspend fun subscriptionStatus(@Query("email") email: String): Response<SubscriptionStatusResponse>

    @POST("api/retention/check-in")
    suspend fun retentionCheckIn(@Body request: RetentionCheckInRequest): Response<RetentionCheckInResponse>

    @POST("api/flight/arrival-notification")
    suspend fun flightArrival(@Body request: FlightLookupRequest): Response<FlightArrivalResponse>

    @GET("api/destination/packs")
    suspend fun getDestinationPacks(): Response<List<DestinationPackStatus>>

    @GET("api/story-templates")
    suspend fun publicTemplates(): Response<List<SharedStoryTemplate>>

    /**
     * Same resource as publicTemplates under the mine path, filtered by the email query parameter.
     */
    @GET("api/story-templates/mine")
    suspend fun myTemplates(@Query("email") email: String): Response<List<SharedStoryTemplate>>

    @POST("api/story-templates")
    suspend fun uploadTemplate(@Body request: UploadTemplateRequest): Response<SharedStoryTemplate>

    /**
     * The template id fills the {id} path segment. Email rides in the query string because this
     * call sends no body.
     */
    @DELETE("api/story-templates/{id}")
    suspend fun deleteTemplate(
        @Path("id") id: String,
        @Query("email") email: String
    ): Response<GeneralResponse>

    /**
     * Same path as deleteTemplate but with PATCH, and only the visibility request as its body; the
     * reply parses as one SharedStoryTemplate.
     */
    @PATCH("api/story-templates/{id}")
    suspend fun setTemplateVisibility(
        @Path("id") id: String,
        @Body request: TemplateVisibilityRequest
    ): Response<SharedStoryTemplate>

    @GET("api/app-config")
    suspend fun appConfig(): Response<AppConfigResponse>
}
