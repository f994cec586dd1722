/*
 * Maps the integer codes 0, 1 and 2 to three result cases for a Thrift check. Codes can be looked
 * up strictly, optionally, or with unknown codes kept as a wrapper.
 */
package i2.dedup.streaming.thrift

import com.twitter.scrooge.ThriftEnum

sealed trait FsckObjectMetaDataCheckResultEnum extends ThriftEnum with Serializable

case object FsckObjectMetaDataCheckResultEnum  {
  val annotations: Map[String, String] =   Map.empty

  case object None extends FsckObjectMetaDataCheckResultEnum {
    val value: Int = 0
    val name: String = "None"
    val originalName: String = "None"
    val annotations: Map[String, String] =   Map.empty
  }

  /**
   * Keeps a code with no known case, so getOrUnknown(7) yields a case named
   * "EnumUnknownFsckObjectMetaDataCheckResultEnum7".
   */
  case class EnumUnknownFsckObjectMetaDataCheckResultEnum(override val value: Int) extends FsckObjectMetaDataCheckResultEnum {
    val name: String = "EnumUnknownFsckObjectMetaDataCheckResultEnum" + value
    def originalName: String = name; val annotations: Map[String, String] = Map.empty }

  /**
   * Shared Some instances let get and valueOf return without allocating.
   */
  private[this] val _SomeNone = Some(None)

  case object Ok extends FsckObjectMetaDataCheckResultEnum {
    val value: Int = 1
    val name: String = "Ok"
    /**
     * This differs from name "Ok", but valueOf lowercases its input, so "OK" and "ok" both resolve
     * here.
     */
    val originalName: String = "OK"
    val annotations: Map[String, String] =   Map.empty
  }

  private[this] val _SomeOk = Some(Ok)

  case object Failed extends FsckObjectMetaDataCheckResultEnum {
    val value: Int = 2
    val name: String = "Failed"
    val originalName: String = "Failed"
    val annotations: Map[String, String] =   Map.empty
  }

  private[this] val _SomeFailed = Some(Failed)

  /**
   * Strict lookup: apply(3) throws NoSuchElementException with message "3".
   */
  def apply(value: Int): FsckObjectMetaDataCheckResultEnum = value match {
    case 0 => None
    case 1 => Ok
    case 2 => Failed
    case _ => throw new NoSuchElementException(value.toString)
  }

  def getOrUnknown(value: Int): FsckObjectMetaDataCheckResultEnum = get(value) match {
    case Some(e) => e
    // Written as scala.None because the bare None here is this enum's case.
    case scala.None => EnumUnknownFsckObjectMetaDataCheckResultEnum(value)
  }

  def get(value: Int): Option[FsckObjectMetaDataCheckResultEnum] = value match {
    case 0 => _SomeNone
    case 1 => _SomeOk
    case 2 => _SomeFailed
    case _ => scala.None
  }

  def valueOf(name: String): Option[FsckObjectMetaDataCheckResultEnum] = name.toLowerCase match {
    case "none" => _SomeNone
    case "ok" => _SomeOk
    case "failed" => _SomeFailed
    case _ => scala.None
  }

  /**
   * Holds only the three known cases in code order, never unknown wrappers.
   */
  lazy val list: scala.List[FsckObjectMetaDataCheckResultEnum] = scala.List[FsckObjectMetaDataCheckResultEnum](
    None,
    Ok,
    Failed
  )
}
