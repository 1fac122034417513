package http2

/** HTTP/2 error codes (RFC 9113 §7) that this package raises. */
enum class ErrorCode {
    PROTOCOL_ERROR,
}
