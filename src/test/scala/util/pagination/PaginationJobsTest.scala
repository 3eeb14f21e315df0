/*
 * Checks each job of the library end to end. One server from PaginationExample starts lazily on a
 * free port, and each test sends GET requests through get. rows and choices pull table cells and
 * drop-down values out of the returned HTML by string search. The expected counts follow from the
 * seed's modulo pattern and from the Status filter's default of open. All tests share the one
 * server, which is stopped once after them.
 */
package util.pagination

import java.net.{ ServerSocket, URI, URLEncoder }
import java.net.http.{ HttpClient, HttpRequest, HttpResponse }
import java.nio.charset.StandardCharsets.UTF_8

import example.PaginationExample
import org.junit.{ AfterClass, Test }
import org.junit.Assert._
import play.core.server.Server

/** Each job of the library, served by the example app and fetched over HTTP. */
class PaginationJobsTest {
  import PaginationJobsTest._

  /**
   * With Status defaulting to open, 90 of 120 rows remain. At 50 a page, page 2 holds 40, and its
   * first row is number 51, item 67, since every fourth id is closed.
   */
  @Test def pagesNumberRowsOnAndCountAll(): Unit = {
    val page1 = get("/items")
    assertTrue(page1.contains("Total Records: 90"))
    assertTrue(Seq("#", "Name", "Category", "Status", "Created", "Shipped").forall(h => page1.contains(s"<th>$h</th>")))
    assertEquals(50, rows(page1).size)
    assertEquals(Seq("1", "Bolt 001", "Games", "open", "2024-01-01", "2024-01-03"), rows(page1).head)

    val page2 = rows(get("/items", "Pagination.Page" -> "2"))
    assertEquals(40, page2.size)
    assertEquals(Seq("51", "Cog 067"), page2.head.take(2))
  }

  @Test def searchesText(): Unit = {
    // Cog names have i % 5 = 2: 24 items. Six of them have i % 20 = 12 and are closed, which
    // leaves 18. The search box keeps the typed value.
    val page = get("/items", "Pagination.Filter.Name" -> "cog")
    assertTrue(page.contains("Total Records: 18"))
    assertTrue(rows(page).forall(_(1).startsWith("Cog ")))
    assertTrue(page.contains("value=\"cog\""))
  }

  @Test def dropDownsOfDistinctValuesAreNarrowedByTheOtherFiltersOnly(): Unit = {
    // Only item 2 matches "cog 002", and it is in Tools, so Games finds nothing. The Category list
    // still offers Tools because it ignores its own selection, while Status keeps its fixed
    // values.
    val page = get("/items", "Pagination.Filter.Name" -> "cog 002", "Pagination.Filter.Category" -> "Games")
    assertTrue(page.contains("Total Records: 0"))
    assertEquals(Seq("", "Tools"), choices(page, "Category"))
    assertEquals(Seq("", "open", "closed"), choices(page, "Status"))
  }

  @Test def dropDownsOfFixedValuesFilter(): Unit = {
    // Every fourth id is closed, which gives 30 rows.
    val page = get("/items", "Pagination.Filter.Status" -> "closed")
    assertTrue(page.contains("Total Records: 30"))
    assertTrue(rows(page).forall(_(3) == "closed"))
  }

  @Test def dateRangesKeepRowsFromStartUntilEnd(): Unit = {
    // The range spans four days from firstDay and keeps items 1 to 4, so item 5, created at the
    // end instant, is left out. ignoreDefaults lets closed item 4 through, and the chosen range is
    // echoed HTML-escaped in data-value.
    val created = get("/items", "Pagination.Filter.ignoreDefaults" -> "true",
      "Pagination.Filter.Created" -> """{"startDate":1704067200000,"endDate":1704412800000}""")
    assertEquals(Seq("Bolt 001", "Cog 002", "Drum 003", "Easel 004"), rows(created).map(_(1)))
    assertTrue(created.contains("data-value='{&quot;startDate&quot;:1704067200000,&quot;endDate&quot;:1704412800000}'"))

    // Every 5th item was never shipped; a range over the whole year leaves out those only.
    val shipped = get("/items", "Pagination.Filter.ignoreDefaults" -> "true",
      "Pagination.Filter.Shipped" -> """{"startDate":1704067200000,"endDate":1735689600000}""")
    assertTrue(shipped.contains("Total Records: 96"))
  }

  /**
   * Both a true value and a bare parameter lift the Status default; false keeps it.
   */
  @Test def defaultValuesApplyUntilIgnored(): Unit = {
    val page = get("/items")
    assertTrue(page.contains("\"Pagination.Filter.Status\":\"open\""))
    assertTrue(get("/items", "Pagination.Filter.ignoreDefaults" -> "true").contains("Total Records: 120"))
    assertTrue(get("/items?Pagination.Filter.ignoreDefaults").contains("Total Records: 120"))
    assertTrue(get("/items", "Pagination.Filter.ignoreDefaults" -> "false").contains("Total Records: 90"))
  }

  /**
   * Name starts at the first open Anchor, item 5. The custom sort starts in Books with Anchor,
   * which needs i % 15 = 0, so item 15. Newest first skips closed item 120 and reaches 119.
   */
  @Test def sorts(): Unit = {
    def first(sort: String) = rows(get("/items", "Pagination.Sort" -> sort)).head(1)
    assertEquals("Bolt 001", rows(get("/items")).head(1))
    assertEquals("Anchor 005", first("Name"))
    assertEquals("Anchor 015", first("Category, then Name"))
    assertEquals("Easel 119", first("Id, newest first"))
  }

  @Test def showsTheDisplayQuery(): Unit = {
    // The default sort is by owner name, and each owner has 30 items, so page 3 (rows 101 to 120)
    // is all Linus's. This service has no Status default, so the count is the full 120 and the cog
    // search finds 24. Index 2 skips the "#" and name cells.
    val page = get("/items-with-owner", "Pagination.Page" -> "3")
    assertTrue(page.contains("Total Records: 120") && page.contains("<th>Owner</th>"))
    assertEquals("101", rows(page).head(0))
    assertEquals(Seq("Linus"), rows(page).map(_(2)).distinct)
    assertEquals("Ada", rows(get("/items-with-owner")).head(2))
    assertTrue(get("/items-with-owner", "Pagination.Filter.Name" -> "cog").contains("Total Records: 24"))
  }

  @Test def embedsThePageInAnIFrame(): Unit = {
    // The frame's HTML sits in a single-quoted srcdoc attribute, so its markup arrives escaped.
    // The framed copy points its script at top.window, while plain /items uses its own window.
    val embedded = get("/items/embedded", "Pagination.Page" -> "2")
    val srcdoc = embedded.substring(embedded.indexOf("<iframe srcdoc='"))
    assertTrue(srcdoc.contains("&lt;td&gt;51&lt;/td&gt;"))
    assertTrue(srcdoc.contains("var viewWindow =  top.window"))
    assertTrue(embedded.contains("onload=\"resizePaginationIframeAndLoadLinksInTopWindow(this)\""))
    assertTrue(get("/items").contains("var viewWindow =  window"))

    // The parent asks for the height, and the framed page answers with it; both halves of that
    // message exchange are checked.
    val parent = get("/items/parent")
    assertTrue(parent.contains("function setIFrameHeight(iFrame)"))
    assertTrue(parent.contains("""iFrame.contentWindow.postMessage({"RequestType": "SetIFrameHeight"}, "*")"""))
    assertTrue(get("/items").contains("""event.source.postMessage({"RequestType": "SetIFrameHeight", "IFrameHeight": height}, "*")"""))
  }
}

object PaginationJobsTest {

  /**
   * Binding port 0 lets the system pick a free port; the socket is then closed so the server can
   * bind that port.
   */
  private lazy val port = { val socket = new ServerSocket(0); try socket.getLocalPort finally socket.close() }
  /**
   * Lazy, so the server starts on the first request and is shared by every test.
   */
  private lazy val server: Server = PaginationExample.start(port)
  private val client = HttpClient.newHttpClient()

  /**
   * JUnit calls this as a static method; Scala gives a companion object's methods static
   * forwarders on the class.
   */
  @AfterClass def stopServer(): Unit = server.stop()

  def get(path: String, params: (String, String)*): String = {
    // Evaluating the lazy val here starts the server before the first request is sent.
    server
    val query = params.map { case (k, v) => s"$k=${URLEncoder.encode(v, UTF_8)}" }.mkString("&")
    // Only the values are URL-encoded. A key with no value has to be written into the path, as the
    // bare ignoreDefaults check does.
    val uri = URI.create(s"http://127.0.0.1:$port$path${if (query.isEmpty) "" else "?" + query}")
    val response = client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString())
    // A status other than 200 fails the test, with the URI in the message.
    assertEquals(s"GET $uri", 200, response.statusCode)
    response.body
  }

  /** The table's rows, each the text of its cells. */
  def rows(page: String): Seq[Seq[String]] = {
    // Drops the text before the first <tr>. Each cell is matched non-greedily across lines,
    // stripped of inner tags such as links, and trimmed, so a linked category reads as plain text.
    val body = page.substring(page.indexOf("<tbody>"), page.indexOf("</tbody>"))
    body.split("<tr>").toSeq.drop(1).map { row =>
      "(?s)<td>(.*?)</td>".r.findAllMatchIn(row).map(_.group(1).replaceAll("<[^>]*>", "").trim).toSeq
    }
  }

  /** The values offered by the drop-down with this name. */
  def choices(page: String, name: String): Seq[String] = {
    // The slice ends at the first </div> after dropdown-content, so only the choices of the named
    // drop-down are matched.
    val start = page.indexOf(s"""<div class="dropdown pagination-choices" name="$name"""")
    val dropDown = page.substring(start, page.indexOf("</div>", page.indexOf("dropdown-content", start)))
    "pagination-filter-choice\" value=\"([^\"]*)\"".r.findAllMatchIn(dropDown).map(_.group(1)).toSeq
  }
}
