// Stand-in for the platform's REST server, which cannot be had here: an OkHttp MockWebServer whose
// dispatcher keeps the platform's state in memory, loaded from a JSON seed, and computes every
// answer from it. Compiled with the tests and the start, never into the app.
package stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress

/**
 * Seed: {"session": {"userEid", "networkEid"}, "users": [{"eid", "accountId", "name", ...}],
 * "networks": [{"eid", "name", "colors", "permissions", "endUserMetaData", "subscriptionType",
 * "isEventsEnabled", "apps", "features": {...}}]}.
 */
class StubServer(seed: String = "{}") {
    private val state: JsonObject = JsonParser.parseString(seed).asJsonObject
    private val server = MockWebServer()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(state) {
                val path = request.requestUrl!!.encodedPathSegments.filter { it.isNotEmpty() }
                val answer = try {
                    route(request.method!!, path, request.body.readUtf8())
                } catch (e: IllegalArgumentException) {
                    return MockResponse().setResponseCode(400).setBody(e.message ?: "")
                }
                answer?.let { MockResponse().setHeader("Content-Type", "application/json").setBody(it.toString()) }
                    ?: MockResponse().setResponseCode(404)
            }
        }
    }

    /** Starts on this machine's loopback address, on a free port, and returns the base URL. */
    fun start(): String {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/").toString()
    }

    fun shutdown() = server.shutdown()

    private fun route(method: String, path: List<String>, body: String): JsonElement? = when {
        method == "GET" && path == listOf("api", "session") -> session()
        method == "GET" && path.size == 3 && path.take(2) == listOf("api", "networks") ->
            network(path[2])?.deepCopy()?.apply { remove("features") }
        method == "GET" && path.size == 4 && path.take(2) == listOf("api", "networks") && path[3] == "features" ->
            network(path[2])?.let { it.getAsJsonObject("features") ?: JsonObject() }
        else -> null
    }

    private fun session(): JsonObject? {
        val session = state.getAsJsonObject("session") ?: return null
        val user = list("users").firstOrNull { it["eid"].asString == session["userEid"].asString } ?: return null
        return JsonObject().apply {
            add("user", user)
            add("networkEid", session["networkEid"])
        }
    }

    private fun network(eid: String) = list("networks").firstOrNull { it["eid"].asString == eid }

    private fun list(name: String): List<JsonObject> =
        state.getAsJsonArray(name)?.map { it.asJsonObject } ?: emptyList()
}
