/*
 * Models a two-value sort direction as a Scrooge ThriftEnum, where Asc has wire value 0 and Desc
 * has 1. Any other integer can still be held by the unknown case class. The lookups differ only in
 * how they treat unmatched input.
 */
package i2.dedup.streaming.thrift

import com.twitter.scrooge.ThriftEnum


sealed trait RepositoryRepairSourcesOrder extends ThriftEnum with Serializable
case object RepositoryRepairSourcesOrder {
  val annotations: Map[java.lang.String, java.lang.String] = Map()

  case object Asc extends RepositoryRepairSourcesOrder {
    val value: Int = 0
    val name: String = "Asc"
    val originalName: String = "Asc"
    val annotations: Map[java.lang.String, java.lang.String] = Map()
  }

  case object Desc extends RepositoryRepairSourcesOrder {
    val value: Int = 1
    val name: String = "Desc"
    val originalName: String = "Desc"
    val annotations: Map[java.lang.String, java.lang.String] = Map()
  }

  /**
   * Keeps an unmatched integer rather than failing, so getOrUnknown(7) gives a value named
   * EnumUnknownRepositoryRepairSourcesOrder7.
   */
  case class EnumUnknownRepositoryRepairSourcesOrder(value: Int) extends RepositoryRepairSourcesOrder {
    val name: String = "EnumUnknownRepositoryRepairSourcesOrder" + value.toString
    def originalName: String = name
    val annotations: Map[String, String] = Map.empty
  }
  /**
   * Wraps 0 in the unknown case, even though apply(0) gives Asc.
   */
  lazy val unsafeEmpty: RepositoryRepairSourcesOrder = EnumUnknownRepositoryRepairSourcesOrder(0)

  /**
   * Cached Options let get and valueOf return one shared Some per variant.
   */
  private[this] val _SomeAsc = Some(Asc)
  private[this] val _SomeDesc = Some(Desc)

  /**
   * Strict lookup: any value other than 0 or 1 throws, with the number as the message.
   */
  def apply(value: Int): RepositoryRepairSourcesOrder = value match {
    case 0 => Asc
    case 1 => Desc
    case _ => throw new NoSuchElementException(value.toString)
  }

  def getOrUnknown(value: Int): RepositoryRepairSourcesOrder = get(value) match {
    case Some(e) => e
    case None => EnumUnknownRepositoryRepairSourcesOrder(value)
  }

  def get(value: Int): Option[RepositoryRepairSourcesOrder] = value match {
    case 0 => _SomeAsc
    case 1 => _SomeDesc
    case _ => None
  }

  /**
   * @return Some(RepositoryRepairSourcesOrder), matching the name
   *         of the enum variants case insensitively.
   */
  def valueOf(name: String): Option[RepositoryRepairSourcesOrder] = name.toLowerCase match {
    // Lowercasing first lets "ASC" and "Asc" both match here.
    case "asc" => _SomeAsc
    case "desc" => _SomeDesc
    case _ => None
  }

  /**
   * Holds only the two known variants, in wire-value order.
   */
  lazy val list: List[RepositoryRepairSourcesOrder] =
    scala.collection.immutable.List(Asc, Desc)
}
