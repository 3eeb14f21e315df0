package util.db

import scala.concurrent.{ ExecutionContext, Future }

import play.api.Logger
import slick.dbio.{ DBIOAction, NoStream }

object RunAutoLog {

  private val logger = Logger(getClass)

  implicit final class RunAutoLogExtensions(val db: Interface.DBType) extends AnyVal {

    /**
     * Runs the action on this database. A failure is logged with its cause and still fails the Future.
     */
    def runAL[R](action: DBIOAction[R, NoStream, Nothing]): Future[R] = {
      val result = db.run(action)
      result.failed.foreach(e => logger.error(s"Database action failed: ${e.getMessage}", e))(ExecutionContext.parasitic)
      result
    }
  }
}
