/*
 * Renders a parameterless script block that defines the browser function setIFrameHeight for a
 * page that embeds another page in an iframe. The parent page calls it with the iframe element: it
 * first adds a message listener on its own window, then posts a height request into the iframe.
 * The listener reacts only to a reply whose RequestType is SetIFrameHeight and whose source is
 * that iframe's window. It then applies IFrameHeight with jQuery's css and removes itself. render
 * and f only delegate to apply.
 */
package views.html.pagination_util

import play.twirl.api._
import play.twirl.api.TemplateMagic._

object iFrameUtil extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template0[play.twirl.api.HtmlFormat.Appendable] {

  /**
   * Only defines setIFrameHeight; nothing runs until the parent calls it from the iframe's onload.
   * Each call adds a listener on the parent window that takes only the passed iFrame's reply, and
   * removes itself once that reply has set its height.
   */
  def apply():play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {


// Braces are emitted as separate raw pieces, but the output is one continuous script. The listener
// is attached before postMessage so the reply cannot be missed. The "*" target lets the request
// reach the iframe whatever origin its document has. Messages without RequestType, or from other
// windows, leave the listener in place.
Seq[Any](format.raw("""
"""),format.raw("""<script>
        // If pagination view is being embedded in an cross-origin iframe, parent window needs to invoke
        // this function in onload listener of iframe tag (for iframe having pagination view).
        // Refer: userside-backend code for telesales dashboard.

        // Messaging sequence:
        // 1. Post a message to iframe to inquire about the iframe height.
        // 2. IFrame listens on this message, and returns it's height to parent window.
        // 3. Parent sets the height of the iframe as received in the message (by attaching an event listener)
        // 1 & 3 is handled by the below function and 2 is handled by pagination library JS.
        function setIFrameHeight(iFrame) """),format.raw("""{"""),format.raw("""
            """),format.raw("""window.addEventListener('message', function setHeightFromReply(event) """),format.raw("""{"""),format.raw("""
                """),format.raw("""if (event.data.hasOwnProperty("RequestType")) """),format.raw("""{"""),format.raw("""
                    """),format.raw("""if (event.data.RequestType === "SetIFrameHeight" && event.source === iFrame.contentWindow) """),format.raw("""{"""),format.raw("""
                        """),format.raw("""// Set height of the IFrame
                        $(iFrame).css("height", event.data.IFrameHeight);
                        window.removeEventListener('message', setHeightFromReply);
                    """),format.raw("""}"""),format.raw("""
                """),format.raw("""}"""),format.raw("""
            """),format.raw("""}"""),format.raw(""");

            iFrame.contentWindow.postMessage("""),format.raw("""{"""),format.raw(""""RequestType": "SetIFrameHeight""""),format.raw("""}"""),format.raw(""", "*");
        """),format.raw("""}"""),format.raw("""
"""),format.raw("""</script>"""))}
    }
  }

  // Returns the same markup as apply.
  def render(): play.twirl.api.HtmlFormat.Appendable = apply()

  def f:(() => play.twirl.api.HtmlFormat.Appendable) = () => apply()

  // Returns this template object itself.
  def ref: this.type = this

}
