/*
 * Builds a paginated listing page from a GenericPaginationServiceFF. It reads the page number,
 * sort choice and filter values from query parameters whose keys all start with "Pagination.".
 * apply renders the default layout inside an Ok action, while iframe returns the iframe-wrapped
 * Html; each sets the view implicitly before calling paginationPage. That method resolves filter
 * values, loads drop-down options for selectable filters, then fetches the page of data and
 * renders it.
 */
package util.pagination

import play.api.mvc._
import play.twirl.api.Html
import views.html.pagination_util.{paginationIFrameUI, paginationUI}
import GenericPaginationServiceFF.FilterUIDetails
import FilterUIDetails.{DropDownFilter, TextFilter}
import scala.concurrent.Future
import scala.concurrent.ExecutionContext.Implicits.global
import scala.util.Try

object GenericPaginationControllerAction extends InjectedController {

  /**
   * Chooses which layout paginationUI renders, and is handed to paginationPage as an implicit.
   */
  sealed trait UIPaginationView

  case object DefaultHtmlView extends UIPaginationView

  case object IFrameView extends UIPaginationView

  def apply(paginationService: GenericPaginationServiceFF[_, _, _, _]): Action[AnyContent] = Action.async { implicit request =>
    implicit val view: UIPaginationView = DefaultHtmlView

    paginationPage(paginationService).map { html =>
      Ok(html)
    }
  }

  /**
   * Unlike apply, this returns Html rather than an Action, so the caller supplies the
   * RequestHeader and builds the response itself.
   */
  def iframe(paginationService: GenericPaginationServiceFF[_, _, _, _])
            (implicit rh: RequestHeader): Future[Html] = {
    implicit val view: UIPaginationView = IFrameView
    paginationPage(paginationService).map {
      paginationIFrameUI(_)
    }
  }

  private def paginationPage
  (paginationService: GenericPaginationServiceFF[_, _, _, _])
  (implicit rh: RequestHeader, uiPaginationView: UIPaginationView): Future[Html] = {
    import paginationService.{CustomizableFilter, DateFilter, DefaultValue, SelectableFilterLike}

    val pageSize = paginationService.pageSize
    val sortName = "Sort".prependKey
    val pageName = "Page".prependKey
    // A missing or non-numeric page means page 1, and repeated values use only the first.
    val currentPage: Int = rh.queryString.get(pageName).fold(1)(_.head.toIntOption.getOrElse(1))

    val ignoreDefaultFilterKeyName = "Filter.ignoreDefaults".prependKey
    // A bare parameter with no value, which arrives as an empty string, counts as true. An absent
    // parameter means false.
    val ignoreDefaultFilter = rh.queryString.get(ignoreDefaultFilterKeyName).fold(false)(_.headOption.filter(_.nonEmpty).forall(_.toBoolean))

    // Each entry pairs a filter with the raw string to show back in the form and the parsed value
    // sent to the service. Filters with no usable value, given or default, are left out.
    val currentFilters: List[(paginationService.FilterLike[_], (String, paginationService.FilterLike[_]#FilterValue))] =
      paginationService.filters.flatMap { f =>
        val formInputNameWithPrefix = s"Filter.${f.name}".prependKey

        // default value, only evaluated when the query string has no value for this filter
        lazy val defaultValueOpt = (ignoreDefaultFilter, f) match {
          // Defaults apply only while the ignoreDefaults parameter is absent or false.
          case (false, fd: DefaultValue[_]) => Some(fd.defaultValueAsStringAndFilterValue)
          case _ => None
        }

        // A value that the filter cannot read counts as absent.
        rh.queryString.get(formInputNameWithPrefix).flatMap { value =>
          val inputValue = value.head
          Try(f.filterValueFromString(inputValue)).toOption.map(filterValue => f -> (inputValue -> filterValue))
        } orElse defaultValueOpt.map(f -> _)
      }

    val filterValues = currentFilters.map(_._2._2)

    val sortingConfigs = paginationService.sortingConfigs

    val sortingConfig = rh.queryString.get(sortName).fold {
      sortingConfigs.default
    } { seq =>
      // A sort string matching no config falls back to the default.
      sortingConfigs.all.find(_.asString == seq.head).getOrElse(sortingConfigs.default)
    }

    // Future.sequence keeps the order of paginationService.filters, and every option lookup
    // finishes before getPaginatedData is called. Each lookup receives all current filter values.
    Future.sequence {
      paginationService.filters.map { f =>
        // Finds the filter by equality to recover its raw input string, which is None when the
        // filter has no value.
        val currentValueOpt = currentFilters.collectFirst { case (c, (value, _)) if c == f => value }
        f match {
          case c: (CustomizableFilter[_] with SelectableFilterLike) =>
            paginationService.selectableFilterValues(c, filterValues).map { res =>
              c.name -> DropDownFilter(currentValueOpt, res)
            }
          case _: DateFilter =>
            Future.successful(f.name -> FilterUIDetails.DateFilter(currentValueOpt))
          case _ =>
            Future.successful(f.name -> TextFilter(currentValueOpt))
        }
      }
    }
      .flatMap { selectableFilters =>
        paginationService
          .getPaginatedData(
            pageSize,
            currentPage,
            sortingConfig
          )(filterValues).map { data =>
          // sortingDetails carries the query key, the active sort string and every sort option for
          // the sort control.
          val sorts = sortingConfigs.all.map(_.asString)
          val currentSort = sortingConfig.asString
          val sortingDetails = (sortName, currentSort, sorts)

          paginationUI(pageSize, currentPage, sortingDetails, selectableFilters, data, uiPaginationView)
        }
      }
  }

  /**
   * Prefixes parameter names, so "Sort" becomes "Pagination.Sort" and "Filter.name" becomes
   * "Pagination.Filter.name".
   */
  private implicit final class QueryStringExtensions(val queryParameter: String) extends AnyVal {

    def prependKey: String = s"Pagination.$queryParameter"
  }
}
