package util.db

import java.sql.Timestamp

import org.joda.time.{ DateTime, DateTimeZone }
import util.db.Interface.DBAccess.api._
import util.db.Interface.DBAccess.BaseColumnType

object Utilities {

  // Dates are read back in UTC, as DateRange keeps them.
  implicit val jodaTimeMapping: BaseColumnType[DateTime] = MappedColumnType.base[DateTime, Timestamp](
    dateTime => new Timestamp(dateTime.getMillis),
    timestamp => new DateTime(timestamp.getTime, DateTimeZone.UTC)
  )
}
