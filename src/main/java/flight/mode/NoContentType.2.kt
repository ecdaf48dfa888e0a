package flight.mode

/**
 * Returns null for every item, so all items share one content type.
 */
internal object NoContentType : (Any?) -> Any? by { null }
