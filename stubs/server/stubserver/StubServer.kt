// Stand-in for the platform's REST server, which cannot be had here: an OkHttp MockWebServer whose
// dispatcher keeps the platform's state in memory, loaded from a JSON seed, and computes every
// answer from it. Compiled with the tests and the start, never into the app.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.HttpUrl
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress

/**
 * Seed: {"session": {"userEid", "networkEid"}, "users": [{"eid", "accountId", "name", ...}],
 * "networks": [{"eid", "name", "colors", "permissions", "endUserMetaData", "subscriptionType",
 * "isEventsEnabled", "apps": [{"eid", "name", "url"}], "menu": [{"title", "icon", "url"}], "featured": [{"linkId",
 * "title", "url" | "fileEid"}] (a group may feature links too), "features": {...}}],
 * "apps": [{"eid", "name", "avatarUrl"}] (the authors of app updates),
 * "messages": [{"eid", "networkEid", "type" (UPDATE, APP_UPDATE, NEWS, POLL, EVENT), "authorEid",
 * "recipients", "title", "body", "createdAt", "isEdited", "headerImageUrl", "bubble", "isLocked", "isCommentable",
 * "comments": [{"eid", "authorEid", "body", "createdAt", "likes"}], "subscribers": [userEid], "readBy": [userEid],
 * "attachments": [{"type", "url", "name"}], "likes": [userEid], "pinnedBy": userEid, "pinnedUntil", "language",
 * "endsAt", "answers": [{"eid", "text", "votes": [userEid]}], "event": {"start", "end", "location",
 * "isLocationEdited", "isCancelled", "responses": {userEid: "ATTEND" | "MAYBE" | "DECLINE"}}}]}. Users may be
 * "isAnonymized". News may be "ackRequired", with "acknowledgedBy": [userEid]. "files": [{"eid", "name", "mimeType",
 * "url"}]. What users report is kept in "reports": [{"by", "messageEid" | "userEid"}]. "groups": [{"eid", "name",
 * "kind" ("group", "business_unit" or "department"), "members": [userEid]}], and files are in a
 * "folderEid", "modified" at a time. "tasks": [{"eid", "networkEid", "title", "body", "authorEid",
 * "createdAt", "dueDate", "assigneeEid" | "assigneeGroupEid" | "assignees": [userEid] (a split task),
 * "completedBy": [userEid], "attachments": [fileEid]}]. "pages": [{"eid", "title", "icon", "body"}].
 * An account's task events come over the websocket at "api/accounts/{accountId}/events".
 */
class StubServer(seed: String = "{}") {
    val state: JsonObject = JsonParser.parseString(seed).asJsonObject
    private val server = MockWebServer()
    private val sockets = mutableMapOf<String, MutableList<WebSocket>>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(state) {
                val path = request.requestUrl!!.encodedPathSegments.filter { it.isNotEmpty() }
                if (path.size == 4 && path[1] == "accounts" && path[3] == "events") return events(path[2])
                val answer = try {
                    route(request.method!!, path, request.body.readUtf8(), request.requestUrl!!)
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

    private fun route(method: String, path: List<String>, body: String, url: HttpUrl): JsonElement? = when {
        method == "GET" && path.size == 4 && path[1] == "networks" && path[3] in listOf("users", "groups") -> search(path[3], url)
        method == "GET" && path.size == 5 && path[3] == "pages" -> list("pages").firstOrNull { it["eid"].asString == path[4] }
        method == "GET" && path.size == 6 && path[3] == "folders" && path[5] == "files" ->
            found(list("files").filter { it["folderEid"]?.asString == path[4] }.map { fileView(it) }, url)
        method == "GET" && path == listOf("api", "session") -> session()
        method == "GET" && path.size == 3 && path.take(2) == listOf("api", "networks") -> network(path[2])?.deepCopy()?.apply {
            listOf("features", "menu").forEach { remove(it) }
            val me = state.getAsJsonObject("session")["userEid"]
            addProperty("badgeCount", list("messages").count { it["networkEid"].asString == path[2] && me !in it.array("readBy") })
        }
        method == "GET" && path.size == 4 && path[1] == "networks" && path[3] == "menu" -> network(path[2])?.array("menu")
        method == "GET" && path.size == 4 && path[1] == "networks" && path[3] == "featured" -> featured(path[2], url.queryParameter("group"))
        method == "GET" && path.size == 4 && path[1] == "networks" && path[3] == "memberships" ->
            JsonArray().apply { list("groups").filter { state.getAsJsonObject("session")["userEid"] in it.array("members") }.forEach { add(it) } }
        method == "GET" && path.size == 4 && path.take(2) == listOf("api", "networks") && path[3] == "features" ->
            network(path[2])?.let { it.getAsJsonObject("features") ?: JsonObject() }
        path.size >= 5 && path.take(2) == listOf("api", "networks") && path[3] == "users" -> users(method, path.drop(4))
        method == "GET" && path.size == 5 && path.take(2) == listOf("api", "networks") && path[3] == "files" ->
            list("files").firstOrNull { it["eid"].asString == path[4] }?.let { fileView(it) }
        path.size >= 4 && path.take(2) == listOf("api", "networks") && path[3] == "tasks" -> tasks(method, path[2], path.drop(4), body)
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

    /** Keeps an account's websocket open, to send it the events of its tasks. */
    private fun events(accountId: String) = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(state) { sockets.getOrPut(accountId) { mutableListOf() }.add(webSocket) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            synchronized(state) { sockets[accountId]?.remove(webSocket) }
            webSocket.close(code, null)
        }
    })

    /** Tells the accounts of a task's author and assignees that it changed: CREATED, COMPLETED or ONGOING. */
    fun notifyTask(task: JsonObject, event: String) = synchronized(state) {
        val eids = listOfNotNull(task["authorEid"], task["assigneeEid"]) + task.array("assignees") +
            (list("groups").firstOrNull { it["eid"] == task["assigneeGroupEid"] }?.array("members") ?: JsonArray())
        list("users").filter { it["eid"] in eids }.map { it["accountId"].asString }.distinct().forEach { accountId ->
            val payload = JsonObject().apply {
                addProperty("event", event)
                addProperty("accountId", accountId)
                add("networkEid", task["networkEid"])
                add("taskEid", task["eid"])
            }
            sockets[accountId]?.forEach { it.send(payload.toString()) }
        }
    }

    /** The network's tasks, one task, and its status change and deletion by the signed-in user. */
    private fun tasks(method: String, networkEid: String, rest: List<String>, body: String): JsonElement? {
        val tasks = list("tasks").filter { it["networkEid"].asString == networkEid }
        if (rest.isEmpty()) return if (method == "GET") JsonArray().apply { tasks.forEach { add(taskView(it)) } } else null
        val task = tasks.firstOrNull { it["eid"].asString == rest[0] } ?: return null
        val me = state.getAsJsonObject("session")["userEid"]
        when {
            method == "GET" && rest.size == 1 -> Unit
            method == "DELETE" && rest.size == 1 -> {
                require(task["authorEid"] == me) { "only the author deletes a task" }
                state.getAsJsonArray("tasks").remove(task)
            }
            method == "POST" && rest.drop(1) == listOf("status") -> {
                require(taskView(task)["canChangeStatus"].asBoolean) { "not a task of this user" }
                val completed = JsonParser.parseString(body).asJsonObject["isCompleted"].asBoolean
                task.array("completedBy").put(me, completed)
                notifyTask(task, if (completed) "COMPLETED" else "ONGOING")
            }
            else -> return null
        }
        return taskView(task)
    }

    /** A task as the signed-in user sees it: who it is for, who completed it, and what the user may do. */
    private fun taskView(task: JsonObject): JsonObject {
        val me = state.getAsJsonObject("session")["userEid"]
        val user = { eid: JsonElement? -> list("users").firstOrNull { it["eid"] == eid } }
        val group = list("groups").firstOrNull { it["eid"] == task["assigneeGroupEid"] }
        val assignees = task.array("assignees")
        val completedBy = task.array("completedBy")
        val split = assignees.size() > 0
        return task.deepCopy().apply {
            listOf("authorEid", "assigneeEid", "assigneeGroupEid", "assignees", "completedBy").forEach { remove(it) }
            add("author", user(task["authorEid"]))
            add("assignee", user(task["assigneeEid"]))
            add("assigneeGroup", group)
            addProperty("isSplit", split)
            addProperty("isCompleted", if (split) completedBy.contains(me) else completedBy.size() > 0)
            if (!split) add("completedBy", user(completedBy.firstOrNull()))
            addProperty("completedByCount", completedBy.size())
            addProperty("notCompletedByCount", assignees.count { it !in completedBy })
            add("attachments", JsonArray().apply {
                task.array("attachments").forEach { eid -> list("files").firstOrNull { it["eid"] == eid }?.let { add(fileView(it)) } }
            })
            val mine = task["authorEid"] == me
            addProperty("canEdit", mine)
            addProperty("canDelete", mine)
            addProperty("canChangeStatus", mine || task["assigneeEid"] == me || me in assignees || group?.array("members")?.contains(me) == true)
        }
    }

    /** The links that a network, or one of its groups, features; a file link takes the file's address, type and date. */
    private fun featured(networkEid: String, group: String?): JsonArray? {
        val owner = (if (group == null) network(networkEid) else list("groups").firstOrNull { it["eid"].asString == group }) ?: return null
        return JsonArray().apply {
            owner.array("featured").map { it.asJsonObject }.forEach { link ->
                add(link.deepCopy().apply {
                    list("files").firstOrNull { it["eid"] == link["fileEid"] }?.let { file ->
                        addProperty("type", "file")
                        listOf("url", "mimeType").forEach { add(it, file[it]) }
                        add("dateModified", file["modified"])
                    }
                })
            }
        }
    }

    /** The users, or the groups of a kind (only the signed-in user's when "mine"), whose names hold the query. */
    private fun search(what: String, url: HttpUrl): JsonArray {
        val me = state.getAsJsonObject("session")["userEid"]
        val kind = url.queryParameter("kind")
        return found(list(what).filter { kind == null || (it["kind"]?.asString ?: "group") == kind }
            .filter { url.queryParameter("mine") != "true" || it.array("members").contains(me) }, url)
    }

    private fun found(items: List<JsonObject>, url: HttpUrl) = JsonArray().apply {
        items.filter { it["name"].asString.contains(url.queryParameter("query").orEmpty(), ignoreCase = true) }.forEach { add(it) }
    }

    private fun fileView(file: JsonObject) = file.deepCopy().apply { add("fileUrl", remove("url")) }

    /** A user, and a report of the user by the signed-in user. */
    private fun users(method: String, rest: List<String>): JsonElement? {
        val user = list("users").firstOrNull { it["eid"].asString == rest[0] } ?: return null
        when {
            method == "GET" && rest.size == 1 -> Unit
            method == "POST" && rest.drop(1) == listOf("report") -> report("userEid", user["eid"])
            else -> return null
        }
        return user
    }

    private fun report(what: String, eid: JsonElement) =
        state.array("reports").add(JsonObject().apply { add("by", state.getAsJsonObject("session")["userEid"]); add(what, eid) })

    /**
     * One message, and what the signed-in user does to it: like, vote, answer an invitation, read it,
     * comment and like comments, and apply one of the options the user has on it.
     */
    private fun messages(method: String, networkEid: String, eid: String, rest: List<String>, body: String): JsonElement? {
        // Tasks take comments as messages do.
        val message = (list("messages") + list("tasks")).firstOrNull { it["eid"].asString == eid && it["networkEid"].asString == networkEid }
            ?: return null
        val me = JsonPrimitive(state.getAsJsonObject("session")["userEid"].asString)
        val request = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        when {
            method == "GET" && rest.isEmpty() -> Unit
            rest == listOf("like") -> message.array("likes").put(me, method == "POST")
            rest == listOf("read") && method == "POST" -> message.array("readBy").put(me, true)
            rest == listOf("acknowledge") && method == "POST" -> {
                require(message["ackRequired"]?.asBoolean == true) { "no acknowledgement asked" }
                message.array("acknowledgedBy").put(me, true)
            }
            rest == listOf("options") && method == "GET" -> return JsonObject().apply {
                add("authorEid", message["authorEid"])
                add("options", JsonArray().apply { options(message, me).forEach { add(it) } })
            }
            rest.size == 2 && rest[0] == "options" && method == "POST" -> applyOption(message, me, rest[1], request)
            rest == listOf("translation") && method == "GET" -> return translation(message)
            rest == listOf("comments") && method == "GET" ->
                return JsonArray().apply { message.array("comments").forEach { add(commentView(message, it.asJsonObject)) } }
            rest == listOf("comments") && method == "POST" -> {
                val comment = JsonObject().apply {
                    addProperty("eid", "${eid}c${message.array("comments").size() + 1}")
                    add("authorEid", me)
                    add("body", request["body"] ?: throw IllegalArgumentException("no body"))
                    addProperty("createdAt", System.currentTimeMillis())
                }
                message.array("comments").add(comment)
                return commentView(message, comment)
            }
            rest.size == 3 && rest[0] == "comments" && rest[2] == "like" -> {
                val comment = message.array("comments").map { it.asJsonObject }.firstOrNull { it["eid"].asString == rest[1] }
                    ?: return null
                comment.array("likes").put(me, method == "POST")
                return commentView(message, comment)
            }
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

    /**
     * The options the signed-in user has on a message: its author manages it, everyone else may
     * report it; each may follow it, retract a vote and see an edited message's history.
     */
    private fun options(message: JsonObject, me: JsonPrimitive): List<String> {
        // The updates of apps take no options.
        if (message["type"]?.asString == "APP_UPDATE") return emptyList()
        val mine = message["authorEid"] == me
        val answers = message.getAsJsonArray("answers")
        return listOfNotNull(
            if (message.array("subscribers").contains(me)) "NOTIFICATIONS_OFF" else "NOTIFICATIONS_ON",
            "EDIT".takeIf { mine },
            "DELETE".takeIf { mine },
            (if (message["isCommentable"]?.asBoolean != false) "NOT_COMMENTABLE" else "COMMENTABLE").takeIf { mine },
            (if (message["isLocked"]?.asBoolean == true) "UNLOCK" else "LOCK").takeIf { mine },
            "END_POLL".takeIf { mine && answers != null && !isEnded(message) },
            "UN_VOTE".takeIf { answers?.any { it.asJsonObject.array("votes").contains(me) } == true },
            "EDIT_HISTORY".takeIf { message["isEdited"]?.asBoolean == true },
            "REPORT_MESSAGE".takeIf { !mine },
            "REPORT_USER".takeIf { !mine && list("users").any { it["eid"] == message["authorEid"] } },
            "PIN".takeIf { mine && pinner(message) == null },
            "UNPIN".takeIf { pinner(message) != null && (mine || pinner(message) == me) },
            "TRANSLATE".takeIf { !mine && message["type"]?.asString in setOf("UPDATE", "NEWS") },
        )
    }

    private fun applyOption(message: JsonObject, me: JsonPrimitive, option: String, request: JsonObject) {
        require(option in options(message, me)) { "$option is not an option of this user" }
        when (option) {
            "NOTIFICATIONS_ON", "NOTIFICATIONS_OFF" -> message.array("subscribers").put(me, option == "NOTIFICATIONS_ON")
            "COMMENTABLE", "NOT_COMMENTABLE" -> message.addProperty("isCommentable", option == "COMMENTABLE")
            "LOCK", "UNLOCK" -> message.addProperty("isLocked", option == "LOCK")
            "END_POLL" -> message.addProperty("endsAt", System.currentTimeMillis())
            "UN_VOTE" -> message.getAsJsonArray("answers").forEach { it.asJsonObject.array("votes").remove(me) }
            "DELETE" -> state.getAsJsonArray("messages").remove(message)
            "REPORT_MESSAGE" -> report("messageEid", message["eid"])
            "PIN" -> {
                message.add("pinnedBy", me)
                message.add("pinnedUntil", request["until"] ?: throw IllegalArgumentException("no end of the pin"))
            }
            "UNPIN" -> listOf("pinnedBy", "pinnedUntil").forEach { message.remove(it) }
            else -> throw IllegalArgumentException("$option is not done on the server")
        }
    }

    /** Who pinned the message, while the pin lasts. */
    private fun pinner(message: JsonObject) =
        message["pinnedBy"]?.takeIf { message["pinnedUntil"]?.asLong ?: Long.MAX_VALUE > System.currentTimeMillis() }

    /** The stand-in of a translation service: the text in capitals, from the message's language. */
    private fun translation(message: JsonObject) = JsonObject().apply {
        message["title"]?.let { addProperty("title", it.asString.uppercase()) }
        addProperty("body", message["body"].asString.uppercase())
        add("language", message["language"] ?: JsonPrimitive("English"))
    }

    private fun isEnded(message: JsonObject) = message["endsAt"]?.let { it.asLong <= System.currentTimeMillis() } == true

    /** A comment as the signed-in user sees it. */
    private fun commentView(message: JsonObject, comment: JsonObject) = comment.deepCopy().apply {
        listOf("likes", "authorEid").forEach { remove(it) }
        add("messageEid", message["eid"])
        addAuthorAndLikes(comment)
    }

    /** The author of [source] and its likes, as the signed-in user sees them. */
    private fun JsonObject.addAuthorAndLikes(source: JsonObject) {
        source["authorEid"]?.asString?.let { eid -> add("author", (list("users") + list("apps")).firstOrNull { it["eid"].asString == eid }) }
        val likes = source.array("likes")
        addProperty("likesCount", likes.size())
        addProperty("isLiked", likes.contains(state.getAsJsonObject("session")["userEid"]))
    }

    /** A message as the signed-in user sees it: counts, own like, own vote and own answer. */
    private fun messageView(message: JsonObject): JsonObject {
        val me = JsonPrimitive(state.getAsJsonObject("session")["userEid"].asString)
        val view = message.deepCopy()
        listOf("likes", "answers", "event", "authorEid", "pinnedBy", "pinnedUntil", "endsAt", "comments", "subscribers", "readBy", "language",
            "ackRequired", "acknowledgedBy").forEach { view.remove(it) }
        view.addAuthorAndLikes(message)
        pinner(message)?.asString?.let { eid -> view.add("pinnedBy", list("users").firstOrNull { it["eid"].asString == eid }?.get("name")) }
        view.addProperty("commentsCount", message.array("comments").size())
        view.addProperty("hasOptions", options(message, me).isNotEmpty())
        if (message["type"].asString == "NEWS") {
            view.addProperty("isAckRequired", message["ackRequired"]?.asBoolean == true)
            view.addProperty("isAcknowledged", message.array("acknowledgedBy").contains(me))
        }
        message["endsAt"]?.let { view.addProperty("isEnded", isEnded(message)) }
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

    /** Puts [element] in the array once, or takes it out. */
    private fun JsonArray.put(element: JsonElement, present: Boolean) {
        remove(element)
        if (present) add(element)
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

    companion object {
        private val RESPONSES = listOf("ATTEND", "MAYBE", "DECLINE", "UNSPECIFIED")
    }
}
