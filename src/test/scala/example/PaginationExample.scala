/*
 * Runs a local Play server over a seeded in-memory H2 database to show two pagination services in
 * use. seed fills 120 items and 4 owners. ItemsService pages the items table alone, with text,
 * drop-down and date-range filters. ItemsWithOwnerService filters the items table but joins owners
 * in for sorting and display. start gives the library its controller components before routing
 * requests to both services, and main keeps the server up until the JVM stops. PaginationJobsTest
 * fetches these same routes, so the seed's pattern fixes the counts it asserts.
 */
package example

import scala.concurrent.{ Await, Future }
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._

import org.joda.time.{ DateTime, DateTimeZone }
import play.api.Mode
import play.api.mvc.{ DefaultControllerComponents, Results }
import play.api.routing.sird._
import play.core.server.{ AkkaHttpServer, Server, ServerConfig }
import play.twirl.api.Html
import util.db.Interface
import util.db.Interface.DBAccess.api._
import util.db.Utilities.jodaTimeMapping
import util.pagination.{ GenericPaginationControllerAction, GenericPaginationService, GenericPaginationServiceFF }
import views.html.pagination_util.iFrameUtil

/**
 * The host app's part: an in-memory database, the services a user of the library writes, and the
 * routes that serve them. Start it with the README's command.
 */
object PaginationExample {

  /**
   * One row of ITEMS; ownerId matches an Owner's id, though no foreign key is declared.
   */
  case class Item(id: Int, name: String, category: String, status: String, createdAt: DateTime, shippedAt: Option[DateTime], ownerId: Int)

  class Items(tag: Tag) extends Table[Item](tag, "ITEMS") {
    def id = column[Int]("ID", O.PrimaryKey)
    def name = column[String]("NAME")
    def category = column[String]("CATEGORY")
    def status = column[String]("STATUS")
    def createdAt = column[DateTime]("CREATED_AT")
    def shippedAt = column[Option[DateTime]]("SHIPPED_AT")
    def ownerId = column[Int]("OWNER_ID")
    /**
     * The projection maps the seven columns to Item in order, so the tuple must follow the case
     * class's field order.
     */
    def * = (id, name, category, status, createdAt, shippedAt, ownerId) <> (Item.tupled, Item.unapply)
  }

  case class Owner(id: Int, name: String)

  class Owners(tag: Tag) extends Table[Owner](tag, "OWNERS") {
    def id = column[Int]("ID", O.PrimaryKey)
    def name = column[String]("NAME")
    def * = (id, name) <> (Owner.tupled, Owner.unapply)
  }

  val items = TableQuery[Items]
  val owners = TableQuery[Owners]

  /**
   * Day zero of the seed, in UTC so the stored dates equal what jodaTimeMapping reads back.
   */
  val firstDay = new DateTime(2024, 1, 1, 0, 0, DateTimeZone.UTC)

  /** Item i is created on day i - 1 from firstDay, shipped two days later unless i is a multiple of 5. Names do not follow ids. */
  def seed(db: Interface.DBType): Unit = {
    // Each id fixes every field by modulo. i = 1 gives "Bolt 001", Games (1 % 3 = 1), open,
    // shipped two days after creation, owner 2. i = 20 gives "Anchor 020", Tools, closed, never
    // shipped, owner 1. So 30 items are closed, 24 are unshipped and each owner has 30 items.
    val rows = (1 to 120).map { i =>
      val createdAt = firstDay.plusDays(i - 1)
      Item(i, f"${Seq("Anchor", "Bolt", "Cog", "Drum", "Easel")(i % 5)} $i%03d", Seq("Books", "Games", "Tools")(i % 3), if (i % 4 == 0) "closed" else "open",
        createdAt, if (i % 5 == 0) None else Some(createdAt.plusDays(2)), i % 4 + 1)
    }
    val ownerRows = Seq(Owner(1, "Ada"), Owner(2, "Grace"), Owner(3, "Linus"), Owner(4, "Barbara"))
    // Creates both tables and inserts every row in one sequence, blocking up to 30 seconds so the
    // data exists before start builds the services.
    Await.result(db.run(DBIO.seq((items.schema ++ owners.schema).create, items ++= rows, owners ++= ownerRows)), 30.seconds)
  }

  /** The search both services offer: names that contain the string, in any case. */
  def nameContains(query: Query[Items, Item, Seq], searchString: String): Query[Items, Item, Seq] =
    // Lower-cases both the column and the search string, so the LIKE match ignores case: "cog"
    // matches every id with i % 5 = 2.
    query.filter(_.name.toLowerCase like s"%${searchString.toLowerCase}%")

  class ItemsService(protected val db: Interface.DBType) extends GenericPaginationService[Item, Items](items) {

    object NameFilter extends SearchFilter {
      val name = "Name"
      def search(query: Query[Items, Item, Seq], searchString: String): Query[Items, Item, Seq] = nameContains(query, searchString)
    }

    /**
     * Its drop-down lists the categories found in the table. PaginationJobsTest shows that list
     * narrowed by the other active filters but not by this filter's own selection.
     */
    object CategoryFilter extends Filter[String] with SelectableFilterDistinctValues {
      type V = String
      val name = "Category"
      protected def fromString(string: String): String = string
      def asString(c: String): String = c
      def columnType: BaseColumnType[String] = stringColumnType
      def toColumn(table: Items): Rep[String] = table.category
      def filterApplicator: FilterApplicator = FilterApplicator((table: Items, category: String) => table.category === category)
    }

    /**
     * Offers a fixed open/closed choice and applies "open" unless the request sets
     * Pagination.Filter.ignoreDefaults, which is why /items counts 90 of the 120 rows by default.
     */
    object StatusFilter extends Filter[String] with SelectableFilterCustomValues with DefaultValue[String] {
      type V = String
      val name = "Status"
      protected def defaultValue: String = "open"
      protected def fromString(string: String): String = string
      def asString(c: String): String = c
      def filterValues: List[String] = List("open", "closed")
      def filterApplicator: FilterApplicator = FilterApplicator((table: Items, status: String) => table.status === status)
    }

    /**
     * Keeps items whose createdAt falls in the requested range. The tests see a four-day range
     * keep items 1 to 4, so a row exactly on the end instant is left out.
     */
    object CreatedFilter extends DateRangeFilter {
      val name = "Created"
      def toColumn(table: Items): Rep[DateTime] = table.createdAt
    }

    /**
     * The Option form for shippedAt: rows with no shipped date fall outside the range, so a range
     * covering every shipped date keeps 96 of 120.
     */
    object ShippedFilter extends DateRangeFilterOpt {
      val name = "Shipped"
      def toColumnOpt(table: Items): Rep[Option[DateTime]] = table.shippedAt
    }

    val filters: List[FilterLike[_]] = List(NameFilter, CategoryFilter, StatusFilter, CreatedFilter, ShippedFilter)

    /**
     * Kept as a value so that the reversed config below reuses the same column and direction.
     */
    private val byId = BasicSortingConfig("Id", (table: Items) => table.id.asc)

    /**
     * With no Pagination.Sort, the page uses the first config, as the tests' default Id order
     * shows. When reversed, the custom config flips both of its keys together.
     */
    val sortingConfigs: SortingConfigs = SortingConfigs(
      byId,
      BasicSortingConfig("Name", (table: Items) => table.name.asc),
      CustomSortingConfig("Category, then Name", (query, reverse) =>
        if (reverse) query.sortBy(t => (t.category.desc, t.name.desc)) else query.sortBy(t => (t.category.asc, t.name.asc))),
      byId.reverse("Id, newest first")
    )

    /**
     * One header for each cell that transformRows builds, in the same order; the page puts its own
     * "#" row-number column before them.
     */
    protected def headers: List[String] = List("Name", "Category", "Status", "Created", "Shipped")

    /**
     * Runs no query, so the Future is already complete. The category cell links back to /items
     * with that category's filter set, so a click opens the filtered page.
     */
    protected def transformRows(entities: Seq[Item]): Future[Seq[Seq[scala.xml.Elem]]] = Future.successful {
      entities.map { item =>
        Seq(span(item.name), link(s"/items?Pagination.Filter.Category=${item.category}", item.category), span(item.status),
          span(item.createdAt.toLocalDate.toString), span(item.shippedAt.fold("-")(_.toLocalDate.toString)))
      }
    }
  }

  /** Items shown with their owner's name, joined in for display only. */
  class ItemsWithOwnerService(protected val db: Interface.DBType)
    extends GenericPaginationServiceFF[Item, Items, (Item, Owner), (Items, Owners)](items, _.join(owners).on(_.ownerId === _.id)) {

    /**
     * Filters and search run on the Items query before the join, so they refer only to item
     * columns; the join decides only what is sorted and shown.
     */
    object NameFilter extends SearchFilter {
      val name = "Name"
      def search(query: Query[Items, Item, Seq], searchString: String): Query[Items, Item, Seq] = nameContains(query, searchString)
    }

    val filters: List[FilterLike[_]] = List(NameFilter)

    /**
     * Sorting sees the joined pair, so rows can be ordered by owner name. With Owner first, page 3
     * of the 120 rows holds only Linus's items.
     */
    val sortingConfigs: SortingConfigs = SortingConfigs(
      BasicSortingConfig("Owner", (tables: (Items, Owners)) => tables._2.name.asc),
      BasicSortingConfig("Id", (tables: (Items, Owners)) => tables._1.id.asc)
    )

    protected def headers: List[String] = List("Name", "Owner")

    /**
     * Cells follow the order of headers: item name, then owner name.
     */
    protected def transformRows(entities: Seq[(Item, Owner)]): Future[Seq[Seq[scala.xml.Elem]]] =
      Future.successful(entities.map { case (item, owner) => Seq(span(item.name), span(owner.name)) })
  }

  def start(port: Int): Server = {
    // Naming the in-memory database after the port keeps servers on different ports apart.
    // DB_CLOSE_DELAY=-1 keeps it alive after its last connection closes, instead of dropping the
    // seeded data.
    val db = Database.forURL(s"jdbc:h2:mem:pagination$port;DB_CLOSE_DELAY=-1", driver = "org.h2.Driver")
    seed(db)
    val itemsService = new ItemsService(db)
    val itemsWithOwnerService = new ItemsWithOwnerService(db)

    AkkaHttpServer.fromRouterWithComponents(ServerConfig(port = Some(port), address = "127.0.0.1", mode = Mode.Dev)) { components =>
      import components.{ defaultActionBuilder, fileMimeTypes, langs, messagesApi, playBodyParsers }
      // The library's actions need these components, so they are set inside the router builder,
      // before any request reaches the routes below.
      GenericPaginationControllerAction.setControllerComponents(
        DefaultControllerComponents(defaultActionBuilder, playBodyParsers, messagesApi, langs, fileMimeTypes, components.executionContext))

      {
        case GET(p"/items") => GenericPaginationControllerAction(itemsService)
        case GET(p"/items-with-owner") => GenericPaginationControllerAction(itemsWithOwnerService)
        // Wraps the library's iframe rendering of the same service in a host page. Per the tests,
        // the frame carries the table as srcdoc, and its script acts on top.window.
        case GET(p"/items/embedded") => defaultActionBuilder.async { implicit request =>
          GenericPaginationControllerAction.iframe(itemsService).map { frame =>
            Results.Ok(Html(s"<html><body><h1>Items, embedded</h1>${frame.body}</body></html>"))
          }
        }
        // A host page that loads /items in a plain iframe. On load, iFrameUtil's setIFrameHeight
        // asks the framed page for its height by postMessage, and the framed page answers.
        case GET(p"/items/parent") => defaultActionBuilder {
          Results.Ok(Html(
            s"""<html><head><script src="https://cdnjs.cloudflare.com/ajax/libs/jquery/3.4.1/jquery.js"
               |        integrity="sha256-WpOohJOqMqqyKL9FccASB9O0KwACQJpFTUBLTYOVvVU=" crossorigin="anonymous"></script>
               |${iFrameUtil().body}</head>
               |<body><h1>Items, in a sized iframe</h1>
               |<iframe src="/items" width="100%" frameborder="0" scrolling="no" onload="setIFrameHeight(this)"></iframe>
               |</body></html>""".stripMargin))
        }
      }
    }
  }

  def main(args: Array[String]): Unit = {
    // Uses the http.port system property, or 9000 when it is unset; a value that is not a number
    // throws.
    val port = sys.props.get("http.port").fold(9000)(_.toInt)
    val server = start(port)
    sys.addShutdownHook(server.stop())
    println(s"Serving http://localhost:$port/items, /items-with-owner, /items/embedded and /items/parent")
    // Joining the current thread never returns, so the JVM and server stay up until the shutdown
    // hook stops the server.
    Thread.currentThread.join()
  }
}
