package util.pagination

import org.joda.time.{ DateTime, DateTimeZone }

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

import play.api.libs.json.{ Format, JsNumber, JsObject, JsResult, JsValue, Json, OFormat }
import play.api.mvc.Call
import util.db._
import util.db.Interface.DBAccess.api._
import util.db.RunAutoLog._
import slick.lifted.{ CanBeQueryCondition, ColumnOrdered, Ordered }

abstract class GenericPaginationService[ENTITY, TABLE](query: Query[TABLE, ENTITY, Seq]) extends GenericPaginationServiceFF(query, identity[Query[TABLE, ENTITY, Seq]])

abstract class GenericPaginationServiceFF[ENTITY, TABLE, DISPLAY_ENTITY, DISPLAY_TABLE](query: Query[TABLE, ENTITY, Seq], toDisplayQuery: Query[TABLE, ENTITY, Seq] => Query[DISPLAY_TABLE, DISPLAY_ENTITY, Seq]) {
  import GenericPaginationServiceFF._
  import Interface.DBAccess.BaseColumnType
  import Utilities.jodaTimeMapping

  def pageSize: Int = 50

  def filters: List[FilterLike[_]]

  def sortingConfigs: SortingConfigs

  protected def db: Interface.DBType
  
  protected def headers: List[String]

  final protected def span(text: String): scala.xml.Elem = {
    <span>{ text }</span>
  }

  final protected def link(url: Call, text: String): scala.xml.Elem = link(url.url, text)

  final protected def link(url: String, text: String): scala.xml.Elem = {
    <a href={ url }>{ text }</a>
  }

  protected def transformRows(entities: Seq[DISPLAY_ENTITY]): Future[Seq[Seq[scala.xml.Elem]]]

  private def filtered(query: Query[TABLE, ENTITY, Seq], filterValues: Seq[FilterLike[_]#FilterValue]): Query[TABLE, ENTITY, Seq] = {

    def filter[A](query: Query[TABLE, ENTITY, Seq], filterValue: FilterLike[A]#FilterValue): Query[TABLE, ENTITY, Seq] = {
      filterValue.filter.applyFilter(query, filterValue.value)
    }

    filterValues.foldLeft(query) { case (q, filterValue) => filter(q, filterValue) }
  }

  final private[pagination] def selectableFilterValues[F <: CustomizableFilter[_] with SelectableFilterLike](filter: F, filterValues: Seq[FilterLike[_]#FilterValue]): Future[Seq[String]] = {
    filter match {
      case f: SelectableFilterDistinctValues => {

        implicit val columnType: BaseColumnType[f.V] = f.columnType

        val otherFilterValues = filterValues.filterNot(_.filter == filter)
        val filteredQuery = filtered(query, otherFilterValues)
        db.runAL(filteredQuery.map(f.toColumn(_)).distinct.result).map { values =>
          values.map(f.asString).sorted
        }
      }
      case f: SelectableFilterCustomValues => {
        Future.successful(f.filterValues.map(f.asString))
      }
    }
  }

  final private[pagination] def getPaginatedData(
    pageSize: Int,
    currentPage: Int,
    sortingConfig: SortingConfigLike
  )(filterValues: Seq[FilterLike[_]#FilterValue]): Future[PaginatedData] = {
    val q1: Query[TABLE, ENTITY, Seq] = filtered(query, filterValues)
    val q1a: Query[DISPLAY_TABLE, DISPLAY_ENTITY, Seq] = toDisplayQuery(q1)
    val q2: Query[DISPLAY_TABLE, DISPLAY_ENTITY, Seq] = {

      def sort(regularSortingConfig: RegularSortingConfigLike, reverse: Boolean = false): Query[DISPLAY_TABLE, DISPLAY_ENTITY, Seq] = {
        regularSortingConfig match {
          case c: CustomSortingConfig => {
            c.buildFreeSorting(q1a, reverse)
          }
          case BasicSortingConfig.BasicSortingConfigImpl(_, toColumn, ev) => {
            q1a.sortBy { row =>
              val column = toColumn(row)
              if (reverse) column.reverse else column
            }(ev)
          }
        }
      }

      sortingConfig match {
        case regularSortingConfig: RegularSortingConfigLike => {
          // format: OFF
          sort(regularSortingConfig)
          // format: ON
        }
        case sortingConfig: ReversedSortingConfig => {
          // Here we know that the sorting config has been reversed. As such, we now sort in the opposite direction.
          sort(sortingConfig.sortingConfig, reverse = true)
        }
      }
    }

    val q3 = q2.drop((currentPage - 1) * pageSize).take(pageSize)

    for {
      (count, rows) <- db.runAL {
        for {
          q1r <- q1a.size.result
          q2r <- q3.result
        } yield (q1r, q2r)
      }
      page <- transformRows(rows)
    } yield PaginatedData(
      totalCount = count,
      headers = headers,
      dataRows = page
    )
  }

  trait DefaultValue[ARG] { self: FilterLike[ARG] =>
    protected def defaultValue: ARG
    def asString(arg: ARG): String
    final private[pagination] def defaultValueAsStringAndFilterValue: (String, FilterValue) = (asString(defaultValue), self.FilterValue(defaultValue))
  }

  sealed trait FilterLike[ARG] { self =>

    def name: String

    protected def fromString(string: String): ARG

    final private[pagination] def filterValueFromString(string: String): FilterValue = FilterValue(fromString(string))

    private[pagination] case class FilterValue(value: ARG) {
      private[GenericPaginationServiceFF] val filter: FilterLike[ARG] = self
    }
    def applyFilter(query: Query[TABLE, ENTITY, Seq], filterSelection: ARG): Query[TABLE, ENTITY, Seq]
  }
  trait SearchFilter extends FilterLike[String] {
    def search(query: Query[TABLE, ENTITY, Seq], searchString: String): Query[TABLE, ENTITY, Seq]
    final override protected def fromString(string: String): String = string
    final override def applyFilter(query: Query[TABLE, ENTITY, Seq], filterSelection: String): Query[TABLE, ENTITY, Seq] = search(query, filterSelection)
  }
  trait CustomizableFilter[ARG] extends FilterLike[ARG]
  trait Filter[ARG] extends CustomizableFilter[ARG] {
    sealed trait FilterApplicator {
      type T
      def toFilter: (TABLE, ARG) => Rep[T]
      def ev: CanBeQueryCondition[Rep[T]]
    }
    object FilterApplicator {
      private[Filter] case class FilterApplicatorImpl[B](toFilter: (TABLE, ARG) => Rep[B], ev: CanBeQueryCondition[Rep[B]]) extends FilterApplicator { override type T = B }
      def apply[B](toFilter: (TABLE, ARG) => Rep[B])(implicit ev: CanBeQueryCondition[Rep[B]]): FilterApplicator = FilterApplicatorImpl(toFilter, ev)
    }
    def filterApplicator: FilterApplicator
    final override def applyFilter(query: Query[TABLE, ENTITY, Seq], filterSelection: ARG): Query[TABLE, ENTITY, Seq] = filterApplicator match {
      case FilterApplicator.FilterApplicatorImpl(toFilter, ev) => {
        // format: OFF
        query.filter(t => toFilter(t, filterSelection))(ev)
        // format: ON
      }
    }
  }
  sealed trait SelectableFilterLike { this: CustomizableFilter[_] =>
    type V
    def asString(c: V): String
  }
  trait SelectableFilterCustomValues extends SelectableFilterLike { this: CustomizableFilter[_] =>
    def filterValues: List[V]
  }
  trait SelectableFilterDistinctValues extends SelectableFilterLike { this: CustomizableFilter[_] =>
    def columnType: BaseColumnType[V]
    def toColumn(table: TABLE): Rep[V]
  }
  sealed trait DateFilter extends Filter[DateRange] {

    def toColumnOpt(table: TABLE): Rep[Option[DateTime]]

    final override def filterApplicator: FilterApplicator = FilterApplicator {
      case (table, arg) =>
        val targetColOpt: Rep[Option[DateTime]] = toColumnOpt(table)
        // Rows without a date never match
        targetColOpt.fold(valueToConstColumn(false): Rep[Boolean]) { targetCol =>
          (targetCol >= arg.startDate) && (targetCol < arg.endDate)
        }
    }

    final override protected def fromString(string: String): DateRange = DateRange.fromString(string)

  }
  trait DateRangeFilter extends DateFilter {

    // TODO - Sort out the naming convention between Opt and not Opt
    final override def toColumnOpt(table: TABLE): Rep[Option[DateTime]] = toColumn(table).?

    def toColumn(table: TABLE): Rep[DateTime]
  }
  trait DateRangeFilterOpt extends DateFilter

  object BasicSortingConfig {
    def apply[T](asString: String, toColumn: DISPLAY_TABLE => ColumnOrdered[T])(implicit ev: ColumnOrdered[T] => Ordered): BasicSortingConfig[T] = {
      BasicSortingConfigImpl(asString, toColumn, ev)
    }
    // format: OFF
    private[GenericPaginationServiceFF] case class BasicSortingConfigImpl[T](asString: String, toColumn: DISPLAY_TABLE => ColumnOrdered[T], ev: ColumnOrdered[T] => Ordered) extends BasicSortingConfig[T]
    // format: ON
  }
  sealed trait BasicSortingConfig[T] extends RegularSortingConfigLike { def toColumn: DISPLAY_TABLE => ColumnOrdered[T]; def ev: ColumnOrdered[T] => Ordered }

  case class CustomSortingConfig(asString: String, buildFreeSorting: (Query[DISPLAY_TABLE, DISPLAY_ENTITY, Seq], Boolean) => Query[DISPLAY_TABLE, DISPLAY_ENTITY, Seq]) extends RegularSortingConfigLike

  private case class ReversedSortingConfig(asString: String, sortingConfig: RegularSortingConfigLike) extends SortingConfigLike

  sealed trait SortingConfigLike {
    def asString: String
    final def reverse(asString: String): SortingConfigLike = {
      this match {
        case regularSortingConfig: RegularSortingConfigLike => {
          ReversedSortingConfig(asString, regularSortingConfig)
        }
        case reversedSortingConfig: ReversedSortingConfig => {
          reversedSortingConfig.sortingConfig
        }
      }

    }
  }

  sealed trait RegularSortingConfigLike extends SortingConfigLike

  sealed trait SortingConfigs {
    def default: SortingConfigLike
    def all: List[SortingConfigLike]
  }
  object SortingConfigs {
    def apply(default: SortingConfigLike, others: SortingConfigLike*): SortingConfigs { val default: SortingConfigLike; val all: List[SortingConfigLike] } = {
      val _default = default
      new SortingConfigs {
        val default = _default
        val all = _default :: others.toList
      }
    }
  }
}
object GenericPaginationServiceFF {
  case class PaginatedData(
    totalCount: Int,
    headers: List[String],
    dataRows: Iterable[Iterable[scala.xml.Elem]]
  )
  case class DateRange(startDate: DateTime, endDate: DateTime) {
    require(startDate.getMillisOfDay == 0 && endDate.getMillisOfDay == 0, "[GenericPaginationService] Date Range does not currently have support time input.")
  }
  object DateRange {

    def fromString(str: String): DateRange = Json.parse(str).as[DateRange]
    def asString(dateRange: DateRange): String = Json.toJson(dateRange).toString

    private val startDateKey = "startDate"
    private val endDateKey = "endDate"

    // Dates are stored as UTC epoch milliseconds
    private val jodaDateFormats: Format[DateTime] = new Format[DateTime] {
      def writes(o: DateTime): JsValue = JsNumber(o.toDateTime(DateTimeZone.UTC).getMillis)
      def reads(json: JsValue): JsResult[DateTime] = json.validate[Long].map(d => new DateTime(d, DateTimeZone.UTC))
    }

    implicit val formats: OFormat[DateRange] = new OFormat[DateRange] {
      def writes(o: DateRange): JsObject = Json.obj(
        startDateKey -> Json.toJson(o.startDate)(jodaDateFormats),
        endDateKey -> Json.toJson(o.endDate)(jodaDateFormats)
      )
      def reads(json: JsValue): JsResult[DateRange] = for {
        startDate <- (json \ startDateKey).validate[DateTime](jodaDateFormats)
        endDate <- (json \ endDateKey).validate[DateTime](jodaDateFormats)
      } yield DateRange(startDate, endDate)
    }
  }
  sealed trait FilterUIDetails {
    def currentValueOpt: Option[String]
  }
  object FilterUIDetails {
    case class TextFilter(currentValueOpt: Option[String]) extends FilterUIDetails
    case class DateFilter(currentValueOpt: Option[String]) extends FilterUIDetails
    case class DropDownFilter(currentValueOpt: Option[String], values: Seq[String]) extends FilterUIDetails
  }
}
