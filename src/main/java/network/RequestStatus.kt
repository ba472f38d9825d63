package network

/**
 * State of a request. ERROR carries the server's return code and message of the latest failure.
 */
enum class RequestStatus {
    LOADING,
    SUCCESS,
    ERROR;

    var errorCode: Int = 0
    var errorMessage: String = ""
}
