package util.db

object Interface {

  /**
   * The Slick profile that the library's queries are written in. H2's needs no database server.
   */
  val DBAccess = slick.jdbc.H2Profile

  type DBType = DBAccess.api.Database
}
