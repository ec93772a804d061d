// Stand-in for the source web site: an HTTP server on 127.0.0.1 that renders, from site.json, the
// pages the app's parser reads (home, genre and block listings, search, titles, seasons, play links).
package stubsite

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder

class StubSite(dataFile: File = File("stubs/site/site.json")) {
    private class Title(val id: String, val name: String, val genres: List<String>, val blocks: List<String>, val episodes: List<Int>, val summary: String)
    private class Data(val genres: List<String>, val blocks: Map<String, String>, val titles: List<Title>)

    private val data = Gson().fromJson(dataFile.readText(), Data::class.java)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val body = page(exchange.requestURI)?.let { "<html><body>$it</body></html>".toByteArray() }
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> body?.let { out.write(it) } }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun slug(name: String) = name.lowercase().replace(' ', '-')

    private fun item(t: Title) = """<div class="item"><a href="/anime/${t.id}"><img src="/img/${t.id}.jpg"><span class="name">${t.name}</span></a></div>"""

    private fun page(uri: URI): String? {
        val query = uri.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val path = uri.path.trim('/').split('/')
        val titles = data.titles
        val title = titles.find { it.id == path.getOrNull(1) }
        return when {
            path == listOf("") -> home()
            path[0] == "genre" && path.size == 2 -> listing(titles.filter { t -> t.genres.any { slug(it) == path[1] } }, uri)
            path[0] == "list" && path.size == 2 && path[1] in data.blocks -> listing(titles.filter { path[1] in it.blocks }, uri)
            path == listOf("search") -> listing(titles.filter { it.name.contains(query["keyword"].orEmpty(), true) }, uri)
            path[0] == "anime" && title != null && path.size == 2 -> """<h1>${title.name}</h1><img class="poster" src="/img/${title.id}.jpg">""" +
                """<p class="summary">${title.summary}</p><ul class="seasons">""" +
                title.episodes.indices.joinToString("") { """<li><a href="/anime/${title.id}/season/${it + 1}">Season ${it + 1}</a></li>""" } + "</ul>"
            path[0] == "anime" && title != null && path.size == 4 && path[2] == "season" -> {
                val season = path[3].toIntOrNull()?.takeIf { it in 1..title.episodes.size } ?: return null
                val prefix = if (title.episodes.size > 1) "S$season " else ""
                """<ul class="episodes">""" + (1..title.episodes[season - 1]).joinToString("") {
                    """<li><a data-id="${title.id}-$season-$it" data-source="Vidstream" data-download="/download/${title.id}-$season-$it">${prefix}Episode $it</a></li>"""
                } + "</ul>"
            }
            path[0] == "ajax" && path.getOrNull(1) == "episode" && path.size == 3 -> """<a class="play" href="/watch/${path[2]}">Play</a>"""
            path[0] in listOf("watch", "download") && path.size == 2 -> "<h1>${path[1]}</h1>"
            else -> null
        }
    }

    private fun home() = """<nav id="genres">""" + data.genres.joinToString("") { """<a href="/genre/${slug(it)}">$it</a>""" } + "</nav>" +
        data.blocks.entries.joinToString("") { (id, name) ->
            """<section id="$id"><h2>$name</h2><a class="more" href="/list/$id">More</a>""" +
                data.titles.filter { id in it.blocks }.joinToString("") { item(it) } + "</section>"
        }

    /** Four titles a page; the link to the next page stands only while more remain. */
    private fun listing(items: List<Title>, uri: URI): String {
        val page = Regex("page=(\\d+)").find(uri.rawQuery.orEmpty())?.groupValues?.get(1)?.toInt() ?: 1
        val others = uri.rawQuery.orEmpty().replace(Regex("&?page=\\d+"), "").let { if (it.isEmpty()) "" else "$it&" }
        val next = if (items.size > page * 4) """<a class="next" href="${uri.path}?${others}page=${page + 1}">Next</a>""" else ""
        return items.drop((page - 1) * 4).take(4).joinToString("") { item(it) } + next
    }
}
