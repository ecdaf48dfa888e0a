package flight.mode.services

import com.google.gson.annotations.SerializedName

/** Error body of the form `{"error":"..."}`. */
data class BackendErrorBody(
    @SerializedName("error")
    val error: String? = null,
)
