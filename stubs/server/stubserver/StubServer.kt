// Stand-in for the platform's REST server, which cannot be had here: an OkHttp MockWebServer whose
// dispatcher keeps the platform's state in memory, loaded from a JSON seed, and computes every
// answer from it. Compiled with the tests and the start, never into the app.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress

/**
 * Seed: {"session": {"userEid", "networkEid"}, "users": [{"eid", "accountId", "name", ...}],
 * "networks": [{"eid", "name", "colors", "permissions", "endUserMetaData", "subscriptionType",
 * "isEventsEnabled", "apps", "features": {...}}], "apps": [{"eid", "name", "avatarUrl"}],
 * "messages": [{"eid", "networkEid", "type" (UPDATE, APP_UPDATE, NEWS, POLL, EVENT), "authorEid",
 * "recipients", "title", "body", "createdAt", "isEdited", "headerImageUrl", "bubble", "isLocked",
 * "commentsCount", "attachments": [{"type", "url", "name"}], "likes": [userEid], "pinnedBy": userEid,
 * "endsAt", "answers": [{"eid", "text", "votes": [userEid]}], "event": {"start", "end", "location",
 * "isLocationEdited", "isCancelled", "responses": {userEid: "ATTEND" | "MAYBE" | "DECLINE"}}}]}.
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

    fun url(): String = server.url("/").toString()

    fun shutdown() = server.shutdown()

    private fun route(method: String, path: List<String>, body: String): JsonElement? = when {
        method == "GET" && path == listOf("api", "session") -> session()
        method == "GET" && path.size == 3 && path.take(2) == listOf("api", "networks") ->
            network(path[2])?.deepCopy()?.apply { remove("features") }
        method == "GET" && path.size == 4 && path.take(2) == listOf("api", "networks") && path[3] == "features" ->
            network(path[2])?.let { it.getAsJsonObject("features") ?: JsonObject() }
        path.size >= 5 && path.take(2) == listOf("api", "networks") && path[3] == "messages" ->
            messages(method, path[2], path[4], path.drop(5), body)
        method == "GET" && path.size == 4 && path.take(2) == listOf("api", "networks") && path[3] == "messages" ->
            JsonArray().apply {
                list("messages").filter { it["networkEid"].asString == path[2] }
                    .sortedByDescending { it["createdAt"]?.asLong ?: 0 }
                    .forEach { add(messageView(it)) }
            }
        else -> null
    }

    /** One message, and what the signed-in user does to it: like, vote, answer an invitation. */
    private fun messages(method: String, networkEid: String, eid: String, rest: List<String>, body: String): JsonElement? {
        val message = list("messages").firstOrNull { it["eid"].asString == eid && it["networkEid"].asString == networkEid }
            ?: return null
        val me = JsonPrimitive(state.getAsJsonObject("session")["userEid"].asString)
        val request = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        when {
            method == "GET" && rest.isEmpty() -> Unit
            rest == listOf("like") && method == "POST" -> message.array("likes").run { if (!contains(me)) add(me) }
            rest == listOf("like") && method == "DELETE" -> message.array("likes").remove(me)
            rest == listOf("votes") && (method == "POST" || method == "DELETE") -> {
                val answers = message.getAsJsonArray("answers")?.map { it.asJsonObject }
                    ?: throw IllegalArgumentException("not a poll")
                val chosen = if (method == "POST") {
                    val answerEid = request["answerEid"]?.asString
                    answers.firstOrNull { it["eid"].asString == answerEid } ?: throw IllegalArgumentException("no such answer")
                } else null
                answers.forEach { it.array("votes").remove(me) }
                chosen?.array("votes")?.add(me)
            }
            rest == listOf("rsvp") && method == "POST" -> {
                val event = message.getAsJsonObject("event") ?: throw IllegalArgumentException("not an event")
                val response = request["response"]?.asString
                require(response in RESPONSES) { "no such response" }
                if (!event.has("responses")) event.add("responses", JsonObject())
                event.getAsJsonObject("responses").addProperty(me.asString, response)
            }
            else -> return null
        }
        return messageView(message)
    }

    /** A message as the signed-in user sees it: counts, own like, own vote and own answer. */
    private fun messageView(message: JsonObject): JsonObject {
        val me = JsonPrimitive(state.getAsJsonObject("session")["userEid"].asString)
        val view = message.deepCopy()
        listOf("likes", "answers", "event", "authorEid", "pinnedBy", "endsAt").forEach { view.remove(it) }
        message["authorEid"]?.asString?.let { eid -> view.add("author", (list("users") + list("apps")).firstOrNull { it["eid"].asString == eid }) }
        message["pinnedBy"]?.asString?.let { eid -> view.add("pinnedBy", list("users").firstOrNull { it["eid"].asString == eid }?.get("name")) }
        val likes = message.array("likes")
        view.addProperty("likesCount", likes.size())
        view.addProperty("isLiked", likes.contains(me))
        message["endsAt"]?.let { view.addProperty("isEnded", it.asLong < System.currentTimeMillis()) }
        message.getAsJsonArray("answers")?.let { answers ->
            view.add("answers", JsonArray().apply {
                answers.map { it.asJsonObject }.forEach { answer ->
                    add(JsonObject().apply {
                        add("eid", answer["eid"])
                        add("text", answer["text"])
                        addProperty("votes", answer.array("votes").size())
                        addProperty("isVotedByMe", answer.array("votes").contains(me))
                    })
                }
            })
        }
        message.getAsJsonObject("event")?.let { event ->
            view.add("event", event.deepCopy().apply {
                remove("responses")
                add("myResponse", event.getAsJsonObject("responses")?.get(me.asString))
            })
        }
        return view
    }

    private fun JsonObject.array(name: String): JsonArray = getAsJsonArray(name) ?: JsonArray().also { add(name, it) }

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

    companion object {
        private val RESPONSES = listOf("ATTEND", "MAYBE", "DECLINE", "UNSPECIFIED")
    }
}
