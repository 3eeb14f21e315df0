/*
 * Renders a complete HTML page that shows one page of tabular records with sort, filter and
 * page-number controls, and connects those controls to a client-side script that rewrites the
 * browser URL and reloads. apply receives the page size, the 1-based current page, the sort state,
 * the filters, the data and the view mode. It first defines local helper functions for drop-downs,
 * page links and the page count, then assembles the page body from them. The filter values, the
 * sort and the page are also serialized into a JSON object that the script keeps as currentParams
 * and edits when a control changes. Every change is a full page load driven by the query string,
 * so the server renders again from the new parameters.
 */
package views.html.pagination_util

import play.api.libs.json.Json
import play.twirl.api.Html
import play.twirl.api.HtmlFormat
import play.twirl.api.TwirlFeatureImports._
import util.pagination.GenericPaginationControllerAction._
import util.pagination.GenericPaginationServiceFF._

/**
 * A Twirl HTML template object with six parameters. apply does all of the rendering, and render, f
 * and ref are the usual entry points around it. The helpers inside apply close over pageSize,
 * currentPage, filters and paginatedData. No var or field is written between calls, so each render
 * depends only on its arguments, and one object serves every request.
 */
object paginationUI extends _root_.play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,_root_.play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with _root_.play.twirl.api.Template6[Int,Int,(String, String, List[String]),List[(String, FilterUIDetails)],PaginatedData,UIPaginationView,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * currentPage is 1-based, which both the page window and the row numbering assume. pageSize must
   * be positive.
   */
  def apply(pageSize: Int,
           currentPage: Int,
           sortingDetails: (String, String, List[String]),
           filters: List[(String, FilterUIDetails)],
           paginatedData: PaginatedData,
           uiPaginationView: UIPaginationView):HtmlFormat.Appendable = {
    _display_ {
      {

        // Destructured as the parameter key, the value shown as current, and the selectable
        // options.
        val (sortName, currentSort, sortOptions) = sortingDetails
        // The sort name is used as the query parameter key exactly as given. Unlike filters, it
        // gets no "Pagination.Filter." prefix added.
        val sort = sortName -> Some(currentSort)
        // This entry only seeds currentParams. The page number actually sent is always set
        // separately on navigation, and any filter or sort change resets it to 1.
        val page = "Pagination.Page" -> Some(currentPage.toString)
        // This map seeds the page's currentParams, which are keyed exactly like the query
        // parameters the page sends. A filter with no current value carries None, and the client
        // script drops null entries before building the URL. If two filters share a name, only the
        // later one is kept in this map.
        val filtersMap: Map[String, Option[String]] = {
          // The key built here must equal the key the client script builds when this filter
          // changes. setValueAndReloadPage prepends Pagination and .Filter. to the control's name
          // attribute, and every filter control uses the bare filter name as that attribute. For a
          // filter named status, both sides give Pagination.Filter.status, so a new value
          // overwrites the seeded entry instead of sitting beside it. currentValueOpt is read from
          // the common FilterUIDetails type, so one map covers text, date and drop-down filters
          // alike.
          filters.map { case (name, filterUIDetails) =>
            ("Pagination.Filter." + name) -> filterUIDetails.currentValueOpt
          }.toMap
        }

        // None renders a row of dashes with an empty value attribute. Choosing it sends an empty
        // string, which the client script turns into null, so that filter is left out of the next
        // URL.
        def dropdownItem(valueOpt: Option[String]) = {
        // The click handler bound to .pagination-filter-choice reads this anchor's value
        // attribute. It then walks up to the enclosing .pagination-choices element to get the
        // parameter key and data-input-context. This lets the same item markup serve both the sort
        // and the filter drop-downs, with only the container deciding which kind of parameter
        // changes. The javascript:void(0) href keeps the link from navigating on its own, so the
        // reload comes only from the handler. Both the value and the visible text pass through
        // _display_, so an option containing quotes still reads back unchanged through attr.
        _display_(Seq[Any](format.raw("""
    """),format.raw("""<a href="javascript:void(0)" class="dropdown-item pagination-filter-choice" value=""""),_display_(valueOpt.getOrElse("")),format.raw("""">
        """),_display_(valueOpt match {case None => {_display_(Seq[Any](format.raw("""-------------------""")))}case Some(value) => {_display_(_display_(value))}}),format.raw("""
    """),format.raw("""</a>
""")))
        }
         // Label and parameter key are both the filter name. When there is no current value, the
         // button shows the same dashes as the clearing entry.
         def dropDownWithCurrentValueAsOption(inputContext: String, name: String, currentValueOpt: Option[String], values: String*)(showDefaultItem: Boolean) = {
        // Its only caller is the drop-down filter case, which passes true. The current value, if
        // any, becomes the button text, and the options are forwarded unchanged. A current value
        // that is missing from values is still shown on the button but cannot be picked from the
        // list. For example, Some("open") with values open and closed shows open on the button,
        // and lists the dashes, open and closed beneath it.
        _display_(Seq[Any](format.raw("""
    """),_display_(dropDownWithCurrentValue(inputContext, name, name, currentValueOpt.getOrElse("-------------------"), values: _*)(showDefaultItem)),format.raw("""
""")))
        }

        // The client script reads this attribute. The context "Filter" gets the
        // "Pagination.Filter." key prefix and also sets Pagination.Filter.ignoreDefaults; any
        // other context, such as "Sort", uses the name unchanged.
        def inputContextAttribute(inputContext: String) = {
          // The attribute is written with no leading space, so each caller puts a space before it.
          // On a change, the script's setValueAndReloadPage builds a fresh parameter object. For
          // Filter it prefixes the key and adds Pagination.Filter.ignoreDefaults = true. It then
          // stores the new value in currentParams, turning an empty string into null, copies every
          // non-null entry, and calls navigate with page 1. A missing attribute reads as
          // undefined, which is not Filter, so it is handled the way Sort is.
          _display_(Seq[Any](format.raw("""data-input-context=""""),_display_(inputContext),format.raw("\"")))
        }

         // The name attribute becomes the parameter key, and the label is only shown to the user.
         // With showDefaultItem set, an extra leading entry lets the current value be cleared.
         // Sort passes false, so a sort can be changed but never removed.
         def dropDownWithCurrentValue(inputContext: String, label: String, name: String, currentValue: String, values: String*)(showDefaultItem: Boolean) = {
        // The outer div with the dropdown and pagination-choices classes is the element every
        // script lookup finds. A click anywhere inside it first closes any other open drop-down,
        // then toggles is-active on this one, which is the class Bulma uses to show the menu. A
        // click outside every such div closes them all. Choosing an item bubbles to the same
        // handler, so the menu toggles as the page starts to reload.
        _display_(Seq[Any](format.raw("""
    """),format.raw("""<div class="field is-horizontal">
        <div class="field-label is-normal">
            <label class="label">"""),_display_(label),format.raw(""": </label>
        </div>
        <div class="field-body">
            <div class="field">
                <div class="dropdown pagination-choices" name=""""),_display_(name),format.raw("""" """),_display_(inputContextAttribute(inputContext)),format.raw(""">
                    <div class="dropdown-trigger">
                        <button class="button" aria-haspopup="true" aria-controls="dropdown-menu">
                            <span>"""),_display_(currentValue),format.raw("""</span>
                            <span class="icon is-small">
                                <i class="fas fa-angle-down" aria-hidden="true"></i>
                            </span>
                        </button>
                    </div>
                    <div class="dropdown-menu" id="dropdown-menu" role="menu">
                        <div class="dropdown-content">
                            """),_display_(if(showDefaultItem) {_display_(Seq[Any](format.raw("""
                                """),_display_(dropdownItem(None)),format.raw("""
                            """)))}),format.raw("""
                            """),_display_(for(value <- values) yield {_display_(Seq[Any](format.raw("""
                                """),_display_(dropdownItem(Some(value))),format.raw("""
                            """)))}),format.raw("""
                        """),format.raw("""</div>
                    </div>
                </div>
            </div>
        </div>
    </div>
""")))
        }

         // The current page keeps the pagination-link class, so clicking it reloads that same
         // page.
         def getCurrentPageNav(page: Int) = {
        // The click handler passes the page attribute, not the link text, to navigate. With no
        // overrides, navigate keeps the current URL's query string as it is and only replaces or
        // appends Pagination.Page, so sort and filter values already in the address carry over to
        // the new page. In the iframe view, the top window's URL is read and replaced rather than
        // the frame's own.
        _display_(Seq[Any](format.raw("""
    """),format.raw("""<a href="javascript:void(0)" class="pagination-link is-current" aria-current="page" page=""""),_display_(page),format.raw("""">"""),_display_(page),format.raw("""</a>
""")))
        }

         // This is the current-page markup without is-current and aria-current. updateQueryString
         // matches the key without regard to case and replaces its value up to the next &, # or
         // end of the URL. With ?Pagination.Page=3&x=1, a click on 7 gives ?Pagination.Page=7&x=1.
         // If no page parameter exists yet, it is appended after ? or &, whichever fits, and any #
         // fragment is moved back to the end.
         def getPageNav(page: Int) = {
        // The Previous and Next links also carry pagination-link, so one handler serves them
        // together with these numbered links. On page 1, Previous holds page 0 but stays hidden.
        _display_(Seq[Any](format.raw("""
    """),format.raw("""<a href="javascript:void(0)" class="pagination-link" page=""""),_display_(page),format.raw("""">"""),_display_(page),format.raw("""</a>
""")))
        }

         // Both ends are inclusive, and the entry equal to currentPage is marked as current. If
         // start is greater than end, nothing is rendered.
         def getPageNavForRange(start: Int, end: Int, currentPage: Int) = {
        // start to end is an inclusive Range, so the calls with a five-page window always yield
        // five links. The middle window only runs for 5 ≤ currentPage ≤ m - 4. This keeps
        // currentPage - 2 at 3 or more and currentPage + 2 at m - 2 or less, which leaves room for
        // an ellipsis on each side. If currentPage lies outside the range, every entry renders as
        // a plain link.
        _display_(Seq[Any](format.raw("""
    """),_display_(for(page <- start to end) yield {_display_(Seq[Any](format.raw("""
        """),_display_(if(page == currentPage) {_display_(Seq[Any](format.raw("""
            """),_display_(getCurrentPageNav(currentPage)),format.raw("""
        """)))}else{_display_(Seq[Any](format.raw("""
            """),_display_(getPageNav(page)),format.raw("""
        """)))}),format.raw("""
    """)))}),format.raw("""
""")))
        }

         // A second worked case: with m = 7 and current page 5, the start test fails (5 > 4) and
         // the end test passes (5 ≥ 4), so the links are 1 … 3 4 5 6 7. With m = 7 and page 4, the
         // start branch wins: 1 2 3 4 5 … 7. When m exceeds 6, a current page above m takes the
         // end branch and shows m-4..m with nothing marked current. Because the first test needs
         // both conditions, page 2 of 1 reaches the m ≤ 6 branch and lists page 1 alone.
         def paginationNav() = {
            // Computed once here because every branch below compares against it.
            val m = maxPage(pageSize, paginatedData)
        // With 1 of 1 pages, no numbered links are rendered at all. Up to 6 pages are all listed.
        // Beyond that, the first and last pages stay visible, with ellipses around a five-page
        // window. For example, with m = 20 and current page 10 the links are 1 … 8 9 10 11 12 …
        // 20. Near the start (page ≤ 4) the window is pinned to 1..5. Near the end (page ≥ m-3) it
        // is pinned to m-4..m.
        _display_(Seq[Any](format.raw("""
    """),_display_(if(currentPage == 1 && m == 1) {
            ()}
          else if (m <= 6) {_display_(Seq[Any](format.raw("""
            """),_display_(getPageNavForRange(1, m, currentPage)),format.raw("""
        """)))}
          else if (currentPage <= 4) {_display_(Seq[Any](format.raw("""
            """),_display_(getPageNavForRange(1, 5, currentPage)),format.raw("""
            """),format.raw("""<span class="pagination-ellipsis">…</span>
            <a href="javascript:void(0)" class="pagination-link" page=""""),_display_(m),format.raw("""">"""),_display_(m),format.raw("""</a>
        """)))}
          else if (currentPage >= (m - 3)) {_display_(Seq[Any](format.raw("""
            """),format.raw("""<a href="javascript:void(0)" class="pagination-link" page="1">1</a>
            <span class="pagination-ellipsis">…</span>
            """),_display_(getPageNavForRange(m - 4, m, currentPage)),format.raw("""
        """)))}
          else {_display_(Seq[Any](format.raw("""
            """),format.raw("""<a href="javascript:void(0)" class="pagination-link" page="1">1</a>
            <span class="pagination-ellipsis">…</span>
            """),_display_(getPageNavForRange(currentPage - 2, currentPage + 2, currentPage)),format.raw("""
            """),format.raw("""<span class="pagination-ellipsis">…</span>
            <a href="javascript:void(0)" class="pagination-link" page=""""),_display_(m),format.raw("""">"""),_display_(m),format.raw("""</a>
        """)))}),format.raw("""
""")))
        }

         // This is rendered both above and below the table. Previous and Next are hidden with a
         // class rather than left out, so the surrounding layout does not shift on the first and
         // last pages.
         def paginationControls() = {
        _display_(Seq[Any](format.raw("""
    """),format.raw("""<nav class="pagination is-centered space-up-medium" role="navigation" aria-label="pagination" style="margin-bottom: 1em;">
        <a class="pagination-link pagination-previous """),_display_(if(currentPage <= 1){_display_(Seq[Any](format.raw("""is-invisible""")))}),format.raw("""" page=""""),_display_((currentPage - 1)),format.raw("""">Previous</a>
        <a class="pagination-link pagination-next """),_display_(if(currentPage >= maxPage(pageSize, paginatedData)){_display_(Seq[Any](format.raw("""is-invisible""")))}),format.raw("""" page=""""),_display_((currentPage + 1)),format.raw("""">Next</a>
        <div class="pagination-list">
            """),_display_(paginationNav()),format.raw("""
        """),format.raw("""</div>
    </nav>
""")))
        }

        // The parameters shadow the template arguments of the same names. Callers pass those same
        // values in.
        def maxPage(pageSize: Int, paginatedData: PaginatedData): Int = {
          // Only totalCount is read, so the rows actually present in paginatedData do not change
          // the page count. Each control bar calls this twice, once for Next's visibility and once
          // in paginationNav, and the bar is rendered twice, so each render makes four calls with
          // the same result. A single record with pageSize 10 gives 0 full pages plus a remainder,
          // so 1 page.
          val totalCount = paginatedData.totalCount

          // An empty result still counts as one page, so the navigation and Previous/Next logic
          // never see a maximum of zero and Next stays hidden on page 1.
          if (totalCount == 0) 1 else {
            // pageSize must be non-zero, or this integer division throws.
            val maxPageFloor = totalCount/pageSize

            // This rounds up. For example, 45 records at 10 per page give 4 full pages plus a
            // remainder of 5, so 5 pages. 40 records give exactly 4.
            if (totalCount % pageSize == 0) maxPageFloor else maxPageFloor + 1
          }
        }

// The page body in render order. The head holds the Bulma styles and a narrow-screen layout that
// stacks cells and labels each one with its header through td:nth-of-type, offset by two because
// column one holds the row number. It also holds a listener that posts the document height back to
// a parent frame. Then come the control box, a pagination bar, the total count, the table, a
// second bar and the scripts. Reset Filters calls navigate(1, {}), which keeps only query
// parameters not starting with Pagination, so it drops the sort as well. Row numbers continue
// across pages: pageSize 10 on page 3 starts at 21.
Seq[Any](format.raw("""
"""),format.raw("""

"""),format.raw("""

"""),format.raw("""

"""),format.raw("""

"""),format.raw("""

"""),format.raw("""

"""),format.raw("""

"""),format.raw("""

"""),format.raw("""

"""),format.raw("""

"""),format.raw("""<html>
<head>
    <link type="text/css" href="https://cdnjs.cloudflare.com/ajax/libs/bulma/0.7.0/css/bulma.min.css" rel="stylesheet" />
    <link rel="stylesheet" href="https://cdn.jsdelivr.net/npm/bulma-calendar@6.0.7/dist/css/bulma-calendar.min.css" integrity="sha256-myY+sWOl5EOPTrGbyIgyF81AV2Te+eAFQKG1PSBX6jA=" crossorigin="anonymous">

    <style>
        .no-wrap-x-scrollable """),format.raw("""{"""),format.raw("""
            """),format.raw("""display: block;
            overflow-x: auto;
            white-space: nowrap;
        """),format.raw("""}"""),format.raw("""

        """),format.raw(""".space-up-medium """),format.raw("""{"""),format.raw("""
            """),format.raw("""margin-top: 20px;
        """),format.raw("""}"""),format.raw("""

        """),format.raw(""".datetimepicker-dummy .datetimepicker-dummy-wrapper """),format.raw("""{"""),format.raw("""
            """),format.raw("""background-color: #fff;
            border-color: #dbdbdb;
            color: #363636;
            box-shadow: inset 0 1px 2px rgba(10,10,10,.1);
            border-radius: 4px;
        """),format.raw("""}"""),format.raw("""

        """),format.raw("""

        """),format.raw("""
        """),format.raw("""@media
        only screen and (max-width: 760px),
        (min-device-width: 768px) and (max-device-width: 1024px)  """),format.raw("""{"""),format.raw("""

            """),format.raw("""
            """),format.raw("""table, thead, tbody, th, td, tr """),format.raw("""{"""),format.raw("""
                """),format.raw("""display: block;
            """),format.raw("""}"""),format.raw("""

            """),format.raw("""
            """),format.raw("""thead tr """),format.raw("""{"""),format.raw("""
                """),format.raw("""position: absolute;
                top: -9999px;
                left: -9999px;
            """),format.raw("""}"""),format.raw("""

            """),format.raw("""tr """),format.raw("""{"""),format.raw("""
              """),format.raw("""margin-top:10px;
            """),format.raw("""}"""),format.raw("""

            """),format.raw("""td """),format.raw("""{"""),format.raw("""
                """),format.raw("""white-space: normal !important;
                word-break: break-word;
                overflow: auto;
            """),format.raw("""}"""),format.raw("""

            """),format.raw("""
            """),format.raw("""td:before """),format.raw("""{"""),format.raw("""
                """),format.raw("""font-weight: bold;
                width: 45%;
                padding-right: 10px;
                display: inline-block;
                box-sizing: border-box;
                vertical-align: middle;
            """),format.raw("""}"""),format.raw("""

            """),format.raw("""td span, td a """),format.raw("""{"""),format.raw("""
                """),format.raw("""display: inline-block;
                width: 53%;
                vertical-align: middle;
            """),format.raw("""}"""),format.raw("""

            """),format.raw("""
            """),format.raw("""td:nth-of-type(1):before """),format.raw("""{"""),format.raw(""" """),format.raw("""content: "Sr No."; """),format.raw("""}"""),format.raw("""
            """),_display_(for((header, idx) <- paginatedData.headers.zipWithIndex) yield {_display_(Seq[Any](format.raw("""
                """),format.raw("""td:nth-of-type("""),_display_((idx + 2)),format.raw("""):before """),format.raw("""{"""),format.raw(""" """),format.raw("""content: """"),_display_(header),format.raw(""""; """),format.raw("""}"""),format.raw("""
            """)))}),format.raw("""
        """),format.raw("""}"""),format.raw("""
    """),format.raw("""</style>
    <script>
            // To support dynamic resizing for cross-origin iframes: https://stackoverflow.com/a/42308842/13706421
            window.addEventListener('message', function (event) """),format.raw("""{"""),format.raw("""
                """),format.raw("""if (event.data.hasOwnProperty("RequestType")) """),format.raw("""{"""),format.raw("""
                    """),format.raw("""if (event.data.RequestType === "SetIFrameHeight") """),format.raw("""{"""),format.raw("""
                        """),format.raw("""//Calculate the maximum height of the page
                        let body = document.body, html = document.documentElement;
                        let height = Math.max(body.scrollHeight, body.offsetHeight, html.clientHeight, html.scrollHeight, html.offsetHeight);

                        // Send height back to parent page
                        event.source.postMessage("""),format.raw("""{"""),format.raw(""""RequestType": "SetIFrameHeight", "IFrameHeight": height"""),format.raw("""}"""),format.raw(""", "*");
                    """),format.raw("""}"""),format.raw("""
                """),format.raw("""}"""),format.raw("""
            """),format.raw("""}"""),format.raw(""");
    </script>
</head>

<body>

<section class='section'>

    <div class='container content is-fullhd'>
        <div class='box has-background-light'>
            <div class="field is-horizontal">

                <div class="field-body">
                    <div class="field"></div>
                    <a id="clear-filters" class="button is-info is-outlined right has-background-white">Reset Filters</a>
                </div>
            </div>
            """),_display_(dropDownWithCurrentValue("Sort", "Sort", sortName, currentSort, sortOptions: _*)(false)),format.raw("""
            """),_display_(filters.map { case (name, filterUIDetails) => {_display_(Seq[Any](format.raw("""

                """),_display_(defining ("Filter") { filterInputContext => {_display_(Seq[Any](format.raw("""
                    """),_display_(filterUIDetails match {case FilterUIDetails.TextFilter(currentValueOpt) => {_display_(Seq[Any](format.raw("""
                            """),format.raw("""<div class="field is-horizontal">
                                <div class="field-label is-normal">
                                    <label class="label">"""),_display_(name),format.raw(""": </label>
                                </div>
                                <div class="field-body">
                                    <div class="field">
                                        <div>
                                            <input name=""""),_display_(name),format.raw("""" class="input pagination-filter"
                                                   """),_display_(inputContextAttribute(filterInputContext)),format.raw(""" """),format.raw("""type="text" placeholder=""""),_display_(name),format.raw(""""
                                                   """),_display_(currentValueOpt.map(currentValue => {_display_(Seq[Any](format.raw(""" """),format.raw("""value=""""),_display_(currentValue),format.raw("""" """)))})),format.raw(""" """),format.raw("""/>
                                        </div>
                                    </div>
                                </div>
                            </div>
                        """)))}
            // The calendar's select handler writes its range as a JSON object of epoch
            // milliseconds, which jQuery's data('value') reads back. The stored end is one day
            // past the chosen "to" date, so that records on that date are included. On load, 1 ms
            // is subtracted so the picker shows the original last day again. Both conversions
            // shift by the timezone offset so that the local calendar date survives the round
            // trip.
            case FilterUIDetails.DateFilter(currentValueOpt) => {_display_(Seq[Any](format.raw("""
                            """),format.raw("""<div class="field is-horizontal">
                                <div class="field-label is-normal">
                                    <label class="label">"""),_display_(name),format.raw(""": </label>
                                </div>
                                <div class="field-body">
                                    <div class="field">
                                        <div>
                                            <input name=""""),_display_(name),format.raw("""" class="input pagination-filter"
                                                   """),_display_(inputContextAttribute(filterInputContext)),format.raw(""" """),format.raw("""type="date" placeholder=""""),_display_(name),format.raw(""""
                                                   """),_display_(currentValueOpt.map(currentValue => {_display_(Seq[Any](format.raw(""" """),format.raw("""data-value='"""),_display_(currentValue),format.raw("""' """)))})),format.raw(""" """),format.raw("""/>
                                        </div>
                                    </div>
                                </div>
                            </div>
                        """)))}
            // Drop-down filters always offer the clearing entry, unlike the sort drop-down.
            case FilterUIDetails.DropDownFilter(currentValueOpt, values) => {_display_(Seq[Any](format.raw("""
                            """),_display_(dropDownWithCurrentValueAsOption(filterInputContext, name, currentValueOpt, values: _*)(true)),format.raw("""
                        """)))}
        }),format.raw("""
                """)))}}),format.raw("""
            """)))}}),format.raw("""
        """),format.raw("""</div>

        """),_display_(paginationControls()),format.raw("""

        """),format.raw("""<p>Total Records: """),_display_(paginatedData.totalCount),format.raw("""</p>
        <div class="no-wrap-x-scrollable">
            <table id="paginated_data_table" class="table is-bordered is-fullwidth is-hoverable is-striped">
                <thead>
                    <tr>
                        <th>#</th>
                    """),_display_(for(header <- paginatedData.headers) yield {_display_(Seq[Any](format.raw("""
                        """),format.raw("""<th>"""),_display_(header),format.raw("""</th>
                    """)))}),format.raw("""
                    """),format.raw("""</tr>
                </thead>
                <tbody>
                """),_display_(for(((dataRow, idx)) <- paginatedData.dataRows.zipWithIndex) yield {_display_(Seq[Any](format.raw("""
                    """),format.raw("""<tr>
                        <td>"""),_display_({pageSize * (currentPage - 1) + idx + 1}),format.raw("""</td>
                    """),_display_(for(data <- dataRow) yield {_display_(Seq[Any](format.raw("""
                        """),format.raw("""<td>
                        """),_display_(data),format.raw("""
                        """),format.raw("""</td>
                    """)))}),format.raw("""
                    """),format.raw("""</tr>
                """)))}),format.raw("""
                """),format.raw("""</tbody>
            </table>
        </div>

        """),_display_(paginationControls()),format.raw("""
    """),format.raw("""</div>
</section>

<script defer src="https://use.fontawesome.com/releases/v5.3.1/js/all.js"></script>
<script src="https://cdnjs.cloudflare.com/ajax/libs/jquery/3.4.1/jquery.js"
        integrity="sha256-WpOohJOqMqqyKL9FccASB9O0KwACQJpFTUBLTYOVvVU=" crossorigin="anonymous"></script>
<script src="https://cdn.jsdelivr.net/npm/bulma-calendar@6.0.7/dist/js/bulma-calendar.min.js"
        integrity="sha256-vsGqFlEv8Y2A93H1Z3pWoVUlGCchOlS8zFH73tC/hc0=" crossorigin="anonymous"></script>

<script>

  """),_display_(defining(Json.toJson(filtersMap + sort + page)) { filtersSortJson => _display_(Seq[Any](format.raw("""
    """),format.raw("""var currentParams = """),_display_(Html(Json.stringify(filtersSortJson).replace("<", "\\u003c"))),format.raw("""
    """),format.raw("""var queryParamPrependKey = "Pagination"

    $(function() """),format.raw("""{"""),format.raw("""
        """),format.raw("""
        """),format.raw("""function updateQueryString(key, value, url) """),format.raw("""{"""),format.raw("""
            """),format.raw("""if (!url) url = window.location.href;
            var re = new RegExp("([?&])" + key + "=.*?(&|#|$)(.*)", "gi"),
                hash;

            if (re.test(url)) """),format.raw("""{"""),format.raw("""
                """),format.raw("""if (typeof value !== 'undefined' && value !== null) """),format.raw("""{"""),format.raw("""
                    """),format.raw("""return url.replace(re, '$1' + key + "=" + value + '$2$3');
                """),format.raw("""}"""),format.raw("""
                """),format.raw("""else """),format.raw("""{"""),format.raw("""
                    """),format.raw("""hash = url.split('#');
                    url = hash[0].replace(re, '$1$3').replace(/(&|\?)$/, '');
                    if (typeof hash[1] !== 'undefined' && hash[1] !== null) """),format.raw("""{"""),format.raw("""
                        """),format.raw("""url += '#' + hash[1];
                    """),format.raw("""}"""),format.raw("""
                    """),format.raw("""return url;
                """),format.raw("""}"""),format.raw("""
            """),format.raw("""}"""),format.raw("""
            """),format.raw("""else """),format.raw("""{"""),format.raw("""
                """),format.raw("""if (typeof value !== 'undefined' && value !== null) """),format.raw("""{"""),format.raw("""
                    """),format.raw("""var separator = url.indexOf('?') !== -1 ? '&' : '?';
                    hash = url.split('#');
                    url = hash[0] + separator + key + '=' + value;
                    if (typeof hash[1] !== 'undefined' && hash[1] !== null) """),format.raw("""{"""),format.raw("""
                        """),format.raw("""url += '#' + hash[1];
                    """),format.raw("""}"""),format.raw("""
                    """),format.raw("""return url;
                """),format.raw("""}"""),format.raw("""
                """),format.raw("""else """),format.raw("""{"""),format.raw("""
                    """),format.raw("""return url;
                """),format.raw("""}"""),format.raw("""
            """),format.raw("""}"""),format.raw("""
        """),format.raw("""}"""),format.raw("""

        """),format.raw("""function prependedQueryParamKey(myKey) """),format.raw("""{"""),format.raw("""
            """),format.raw("""return queryParamPrependKey + myKey
        """),format.raw("""}"""),format.raw("""

        """),format.raw("""function navigate(pageNum, paramsToOverride) """),format.raw("""{"""),format.raw("""
            """),format.raw("""var viewWindow = """),_display_(uiPaginationView match {case DefaultHtmlView => {_display_(Seq[Any](format.raw(""" """),format.raw("""window """)))}case IFrameView => {_display_(Seq[Any](format.raw(""" """),format.raw("""top.window """)))}}),format.raw("""
            """),format.raw("""var urlParts = viewWindow.location.href.split("?");
            var barePathCurrentPage = urlParts[0];

            var currentQueryParams = (urlParts[1] !== undefined) ? urlParts[1].split("&") : [];
            var currentExternalQueryParams = [];
            for (param in currentQueryParams) """),format.raw("""{"""),format.raw("""
                """),format.raw("""var paramValue = currentQueryParams[param];
                if (!paramValue.startsWith(queryParamPrependKey))
                    currentExternalQueryParams.push(paramValue);
            """),format.raw("""}"""),format.raw("""

            """),format.raw("""var queryParams =
                (paramsToOverride !== undefined && paramsToOverride != null) ? ((currentExternalQueryParams.length !== 0) ? $.param(paramsToOverride) + "&" + currentExternalQueryParams.join("&") : $.param(paramsToOverride)) : urlParts[1];

            var pageUrlWithQueryParams =
              (queryParams !== undefined && queryParams.length !== 0) ? barePathCurrentPage + "?" + queryParams : barePathCurrentPage;

            var queryString = updateQueryString(prependedQueryParamKey(".Page"), pageNum, pageUrlWithQueryParams);
            viewWindow.location.href = queryString
        """),format.raw("""}"""),format.raw("""

        """),format.raw("""function setValueAndReloadPage(inputContext, key, valueAsString) """),format.raw("""{"""),format.raw("""
        """),format.raw("""var nonNullParams = """),format.raw("""{"""),format.raw(""" """),format.raw("""}"""),format.raw(""";
            if (inputContext === 'Filter') """),format.raw("""{"""),format.raw("""
                """),format.raw("""key = prependedQueryParamKey(".Filter.") + key;
                nonNullParams[prependedQueryParamKey(".Filter.ignoreDefaults")] = true;
            """),format.raw("""}"""),format.raw("""

            """),format.raw("""currentParams[key] = valueAsString.length === 0 ? null : valueAsString;

            for (key in currentParams)
                if (currentParams.hasOwnProperty(key)) """),format.raw("""{"""),format.raw("""
                    """),format.raw("""var currentParam = currentParams[key];
                    if (currentParam != null)
                        nonNullParams[key] = currentParam;
                """),format.raw("""}"""),format.raw("""

            """),format.raw("""navigate(1, nonNullParams);
        """),format.raw("""}"""),format.raw("""

        """),format.raw("""function getInputContext($el) """),format.raw("""{"""),format.raw("""
            """),format.raw("""return $el.attr('data-input-context');
        """),format.raw("""}"""),format.raw("""

        """),format.raw("""$('input[type="text"].pagination-filter').on('keypress', function(event) """),format.raw("""{"""),format.raw("""
            """),format.raw("""if (event.which === 13) """),format.raw("""{"""),format.raw("""
                """),format.raw("""var $target = $(event.target);
                var name = $target.attr('name');
                var inputContext = getInputContext($target);
                var valueAsString = event.target.value;
                setValueAndReloadPage(inputContext, name, valueAsString);
            """),format.raw("""}"""),format.raw("""
        """),format.raw("""}"""),format.raw(""");

        function dateToMillisecond(date) """),format.raw("""{"""),format.raw("""
          """),format.raw("""return date.getTime() - date.getTimezoneOffset() * 60000;
        """),format.raw("""}"""),format.raw("""

        """),format.raw("""function millisecondToDate(instance) """),format.raw("""{"""),format.raw("""
          """),format.raw("""var d = new Date(instance);
          return new Date(d.getTime() + d.getTimezoneOffset() * 60000);
        """),format.raw("""}"""),format.raw("""

        """),format.raw("""const calendars = $('input[type="date"]').each(function (i) """),format.raw("""{"""),format.raw("""
          """),format.raw("""var $target = $(this);
          var currentValue = $target.data('value');
          var name = $target.attr('name');
          var inputContext = getInputContext($target);

          if (currentValue !== undefined) """),format.raw("""{"""),format.raw("""
            """),format.raw("""var _startDate = millisecondToDate(currentValue.startDate);
            var _endDate = millisecondToDate(currentValue.endDate - 1);
          """),format.raw("""}"""),format.raw("""

          """),format.raw("""bulmaCalendar.attach(this, """),format.raw("""{"""),format.raw("""
            """),format.raw("""isRange: true,
            labelFrom: 'From',
            labelTo: 'To',
            toggleOnInputClick: true,
            showClearButton: false,
            startDate: _startDate,
            endDate: _endDate,
            dateFormat: "DD-MMM-YYYY"
          """),format.raw("""}"""),format.raw(""").forEach(function(calendar) """),format.raw("""{"""),format.raw("""
            """),format.raw("""calendar.on('select', function(element) """),format.raw("""{"""),format.raw("""
              """),format.raw("""// adding (24 * 60 * 60 * 1000) in "to" so that records with date specified in "to" can be included in filtered result
              var dateRange = """),format.raw("""{"""),format.raw("""
                """),format.raw(""""startDate": dateToMillisecond(element.data.date.start),
                "endDate": dateToMillisecond(element.data.date.end) + (24 * 60 * 60 * 1000)
              """),format.raw("""}"""),format.raw("""
              """),format.raw("""setValueAndReloadPage(inputContext, name, JSON.stringify(dateRange));
            """),format.raw("""}"""),format.raw(""");

            $('#' + calendar.id).find('.datetimepicker-clear-button').on('click', function(event) """),format.raw("""{"""),format.raw("""
                """),format.raw("""setValueAndReloadPage(inputContext, name, "");
            """),format.raw("""}"""),format.raw(""");
          """),format.raw("""}"""),format.raw(""");
        """),format.raw("""}"""),format.raw(""");

        $('.pagination-filter-choice').on('click', function(event) """),format.raw("""{"""),format.raw("""
            """),format.raw("""var $target = $(event.target);
            var $paginationChoices = $target.parents('.pagination-choices');
            var name = $paginationChoices.attr('name');
            var inputContext = getInputContext($paginationChoices);
            var valueAsString = $target.attr('value');
            setValueAndReloadPage(inputContext, name, valueAsString);
        """),format.raw("""}"""),format.raw(""");

        var dropdownSelector = '.dropdown.pagination-choices';
        var dropdownActiveClass = 'is-active';

        function hideAllDropdowns() """),format.raw("""{"""),format.raw("""
            """),format.raw("""$(dropdownSelector).removeClass(dropdownActiveClass);
        """),format.raw("""}"""),format.raw("""

        """),format.raw("""$(dropdownSelector).on('click', function(event) """),format.raw("""{"""),format.raw("""
            """),format.raw("""var $dropdown = $(event.target).parents(dropdownSelector);

            // If the current dropdown isn't visible yet, hide all (other) dropdowns first
            if (!$dropdown.hasClass(dropdownActiveClass))
                hideAllDropdowns();

            // Toggle this dropdown
            $dropdown.toggleClass(dropdownActiveClass);
        """),format.raw("""}"""),format.raw(""");

        $('#clear-filters').on('click', function() """),format.raw("""{"""),format.raw("""
            """),format.raw("""navigate(1, """),format.raw("""{"""),format.raw(""" """),format.raw("""}"""),format.raw(""");
        """),format.raw("""}"""),format.raw(""");

        $('.pagination-link').on('click', function(event) """),format.raw("""{"""),format.raw("""
             """),format.raw("""var target = $(event.target)[0];
             var pageNum = $(target).attr('page');
             navigate(pageNum);
        """),format.raw("""}"""),format.raw(""");

        $(document).on('click', function(event) """),format.raw("""{"""),format.raw("""
            """),format.raw("""if ($(event.target).closest(dropdownSelector).length === 0)
                hideAllDropdowns();
        """),format.raw("""}"""),format.raw(""");
    """),format.raw("""}"""),format.raw(""");
  """)))}),format.raw("""
"""),format.raw("""</script>

</body>
</html>"""))
      }
    }
  }

  // This is the same as apply, giving callers a uniform entry point.
  def render(pageSize:Int,currentPage:Int,sortingDetails:(String, String, List[String]),filters:List[(String, FilterUIDetails)],paginatedData:PaginatedData,uiPaginationView:UIPaginationView): HtmlFormat.Appendable = apply(pageSize,currentPage,sortingDetails,filters,paginatedData,uiPaginationView)

  // The template exposed as a plain six-argument function value, for callers that need one.
  def f:((Int,Int,(String, String, List[String]),List[(String, FilterUIDetails)],PaginatedData,UIPaginationView) => HtmlFormat.Appendable) = (pageSize,currentPage,sortingDetails,filters,paginatedData,uiPaginationView) => apply(pageSize,currentPage,sortingDetails,filters,paginatedData,uiPaginationView)

  // Returns the template object itself, typed as its own singleton type, so callers can hold the
  // template as a value. render and f above both forward to apply with the arguments unchanged.
  def ref: this.type = this

}
