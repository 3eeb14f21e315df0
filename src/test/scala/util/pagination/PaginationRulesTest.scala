/*
 * Renders only the navigation of paginationUI at 10 rows a page, with no rows or filters. links
 * turns the links into text such as "1 … 8 9 [10] 11 12 … 20", and hidden reports which arrows are
 * hidden. The last test round-trips DateRange through its JSON form.
 */
package util.pagination

import org.joda.time.{ DateTime, DateTimeZone }
import org.junit.Test
import org.junit.Assert._
import util.pagination.GenericPaginationServiceFF.{ DateRange, PaginatedData }
import views.html.pagination_util.paginationUI

/** The page links' window, and the dates that DateRange reads and writes. */
class PaginationRulesTest {

  /** The navigation above the table, at 10 rows a page. */
  private def nav(totalCount: Int, currentPage: Int): String = {
    // PaginatedData carries only the total count, which alone decides the links.
    val page = paginationUI(10, currentPage, ("Pagination.Sort", "Id", List("Id")), Nil,
      PaginatedData(totalCount, Nil, Nil), GenericPaginationControllerAction.DefaultHtmlView).body
    page.substring(page.indexOf("<nav"), page.indexOf("</nav>"))
  }

  /** The numbered links in order, the current one in brackets, and the ellipses. */
  private def links(totalCount: Int, currentPage: Int): String = {
    // Group 2 is null only for the ellipsis alternative, and group 1 only for a link that is not
    // current.
    val list = nav(totalCount, currentPage).split("pagination-list")(1)
    """class="pagination-link( is-current)?"[^>]*>(\d+)</a>|…""".r.findAllMatchIn(list).map { m =>
      if (m.group(2) == null) "…" else if (m.group(1) == null) m.group(2) else s"[${m.group(2)}]"
    }.mkString(" ")
  }

  private def hidden(totalCount: Int, currentPage: Int): Seq[String] = {
    val n = nav(totalCount, currentPage)
    Seq("previous", "next").filter(side => n.contains(s"pagination-$side is-invisible"))
  }

  /**
   * Zero records, or a single page, give no numbered links and hide both arrows; up to six pages
   * are all listed.
   */
  @Test def listsAllOfUpToSixPages(): Unit = {
    assertEquals("", links(0, 1))
    assertEquals("", links(10, 1))
    assertEquals(Seq("previous", "next"), hidden(10, 1))
    assertEquals("1 2 [3] 4 5 6", links(60, 3))
  }

  /**
   * Twenty pages show the first and last page, the pages near the current one, and an ellipsis for
   * each gap.
   */
  @Test def windowsManyPagesWithEllipses(): Unit = {
    assertEquals("1 2 3 [4] 5 … 20", links(200, 4))
    assertEquals("1 … 8 9 [10] 11 12 … 20", links(200, 10))
    assertEquals("1 … 16 17 [18] 19 20", links(200, 18))
    assertEquals(Seq("previous"), hidden(200, 1))
    assertEquals(Nil, hidden(200, 10))
    assertEquals(Seq("next"), hidden(200, 20))
  }

  /**
   * 45 records make 5 pages, the last holding 5 rows; 40 make exactly 4, with no empty fifth.
   */
  @Test def roundsTheLastPageUp(): Unit = {
    assertEquals("1 2 3 4 [5]", links(45, 5))
    assertEquals(Seq("next"), hidden(45, 5))
    assertEquals("[1] 2 3 4", links(40, 1))
  }

  @Test def dateRangesAreUtcEpochMillisecondsAtMidnight(): Unit = {
    // The two values are the UTC midnights of the range built below. fromString rejects a start
    // that is one millisecond past midnight.
    val json = """{"startDate":1704067200000,"endDate":1704412800000}"""
    val range = DateRange(new DateTime(2024, 1, 1, 0, 0, DateTimeZone.UTC), new DateTime(2024, 1, 5, 0, 0, DateTimeZone.UTC))
    assertEquals(json, DateRange.asString(range))
    assertEquals(range, DateRange.fromString(json))
    assertThrows(classOf[IllegalArgumentException], () => DateRange.fromString("""{"startDate":1704067200001,"endDate":1704412800000}"""))
  }
}
