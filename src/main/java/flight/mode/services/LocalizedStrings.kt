package flight.mode.services

object LocalizedStrings {
    val map: Map<String, Map<AppLanguage, String>> = emptyMap()
}
