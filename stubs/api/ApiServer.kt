// Stand-in for the blog-digest web API (https://app-server.example/), which can't be had here.
// It serves the blog and post lists from data.json beside this file, computed from each request
// (page, published date, muted blogs), counts likes in memory, and serves a placeholder image.
// It listens over HTTPS on 127.0.0.1:443; the JVM is pointed at it by -Djdk.net.hosts.file=stubs/hosts
// and trusts its certificate through -Djavax.net.ssl.trustStore (both set by the build).
// Built for the tests and the start command only, not into the app.
package apistub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

object ApiServer {
    const val PAGE_SIZE = 20
    private const val STARTED_PROPERTY = "apistub.started"
    private const val DATA_DIR = "stubs/api"
    private val POSTS_LIST = Regex("/fgo_(matome|personal)_posts/list/")
    private val BLOGS_LIST = Regex("/fgo_(matome|personal)_blogs/list/")
    private val COUNT_UP = Regex("/fgo_(matome|personal)_posts/(\\d+)/countup/")

    private lateinit var data: JSONObject

    /** Starts the server once per JVM; later calls, from any class loader, do nothing. */
    @Synchronized
    fun ensureStarted() {
        if (System.getProperty(STARTED_PROPERTY) != null) return
        data = JSONObject(File(DATA_DIR, "data.json").readText())
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        server.httpsConfigurator = HttpsConfigurator(sslContext())
        server.executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        System.setProperty(STARTED_PROPERTY, "true")
    }

    private fun sslContext(): SSLContext {
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("stub.keystore")).use { keyStore.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keyStore, password)
        return SSLContext.getInstance("TLS").apply { init(keyManagers.keyManagers, null, null) }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        POSTS_LIST.matchEntire(path)?.takeIf { method == "GET" }?.let {
            return send(exchange, 200, postsPage(it.groupValues[1], query(exchange.requestURI.rawQuery)).toString())
        }
        BLOGS_LIST.matchEntire(path)?.takeIf { method == "GET" }?.let {
            return send(exchange, 200, data.getJSONArray("${it.groupValues[1]}_blogs").toString())
        }
        COUNT_UP.matchEntire(path)?.takeIf { method == "POST" }?.let {
            val form = query(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val like = form["like"]?.toIntOrNull() ?: return send(exchange, 400, "")
            val post = countUp(it.groupValues[1], it.groupValues[2].toLong(), like) ?: return send(exchange, 404, "")
            return send(exchange, 200, post.toString())
        }
        if (method == "GET" && path.startsWith("/images/")) {
            val image = File(DATA_DIR, "placeholder.png")
            exchange.responseHeaders.add("Content-Type", "image/png")
            exchange.sendResponseHeaders(200, image.length())
            exchange.responseBody.write(image.readBytes())
            return
        }
        send(exchange, 404, "")
    }

    /**
     * Newest first, without muted blogs and, with "published=yyyyMMdd", only that day's posts; at
     * most PAGE_SIZE + 1 posts from the page's offset, the extra one telling the app that more exist.
     */
    private fun postsPage(kind: String, query: Map<String, String>): JSONArray {
        val page = query["page"]?.toIntOrNull() ?: 1
        val published = query["published"]
        val mutes = query["mutes"].orEmpty().split(",").mapNotNull { it.trim().toLongOrNull() }.toSet()
        val blogs = data.getJSONArray("${kind}_blogs").objects().associateBy { it.getLong("id") }
        val result = JSONArray()
        synchronized(this) {
            data.getJSONArray("${kind}_posts").objects()
                .filter { it.getLong("blog_id") !in mutes }
                .filter { published == null || it.getString("published").take(10).replace("-", "") == published }
                .sortedByDescending { it.getString("published") }
                .drop((page - 1) * PAGE_SIZE)
                .take(PAGE_SIZE + 1)
                .forEach { post ->
                    val item = JSONObject(post.toString())
                    item.remove("blog_id")
                    item.put("fgo_${kind}_blog", blogs.getValue(post.getLong("blog_id")))
                    result.put(item)
                }
        }
        return result
    }

    @Synchronized
    private fun countUp(kind: String, id: Long, like: Int): JSONObject? {
        val post = data.getJSONArray("${kind}_posts").objects().firstOrNull { it.getLong("id") == id } ?: return null
        post.put("like_count", post.getInt("like_count") + like)
        return post
    }

    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.contains("=") }
        .associate { pair ->
            val (key, value) = pair.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }
}
