/*
 * Renders a script and an iframe that displays the given page inline through srcdoc. When the
 * iframe loads, the script sets its height to the content's scrollHeight, so no inner scrollbar is
 * needed. It also prepends a base tag with target _top, so links inside open in the top window. A
 * window-level flag keeps the function from being defined more than once when several of these are
 * rendered on one page.
 */
package views.html.pagination_util

import play.twirl.api._
import play.twirl.api.TemplateMagic._

object paginationIFrameUI extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[play.twirl.api.Html,play.twirl.api.HtmlFormat.Appendable] {

  def apply(paginationPage : play.twirl.api.Html):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {


// paginationPage.body is a String, so _display_ escapes it with HtmlFormat. Quotes and angle
// brackets then stay inside the single-quoted srcdoc attribute, and the browser decodes them back
// into markup.
Seq[Any](format.raw("""
"""),format.raw("""<script>
    """),format.raw("""
    """),format.raw("""if (!window._paginationUIIframeResizeLoaded) """),format.raw("""{"""),format.raw("""
        """),format.raw("""function resizePaginationIframeAndLoadLinksInTopWindow(iframe) """),format.raw("""{"""),format.raw("""
            """),format.raw("""
            """),format.raw("""iframe.style.height = iframe.contentWindow.document.body.scrollHeight + 'px';

            """),format.raw("""
            """),format.raw("""
            """),format.raw("""var baseTag = document.createElement('base');
            baseTag.setAttribute('target','_top');
            iframe.contentWindow.document.head.prepend(baseTag);
        """),format.raw("""}"""),format.raw("""

        """),format.raw("""window._paginationUIIframeResizeLoaded = true;
    """),format.raw("""}"""),format.raw("""
"""),format.raw("""</script>

<iframe srcdoc='"""),_display_(paginationPage.body),format.raw("""'
        class="pagination-iframe"
        frameborder="0"
        scrolling="no"
        width="100%"
        onload="resizePaginationIframeAndLoadLinksInTopWindow(this)"></iframe>"""))}
    }
  }

  // Same result as apply for the given page.
  def render(paginationPage:play.twirl.api.Html): play.twirl.api.HtmlFormat.Appendable = apply(paginationPage)

  def f:((play.twirl.api.Html) => play.twirl.api.HtmlFormat.Appendable) = (paginationPage) => apply(paginationPage)

  def ref: this.type = this

}
