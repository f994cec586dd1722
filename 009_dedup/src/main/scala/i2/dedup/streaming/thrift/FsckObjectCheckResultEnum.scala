/*
 * Defines a closed set of four fsck object check results, each with an integer code and a name,
 * and converts codes and names into these values. Looking up a code can go three ways, which
 * differ only when the code is not recognised: apply throws, get returns None, and getOrUnknown
 * wraps the code in a placeholder value that keeps it.
 */
package i2.dedup.streaming.thrift

import com.twitter.scrooge.ThriftEnum

import scala.collection.immutable.{Map => ImmutableMap}

sealed trait FsckObjectCheckResultEnum extends ThriftEnum with Serializable
case object FsckObjectCheckResultEnum {
  val annotations: ImmutableMap[String, String] =
    ImmutableMap()

  case object Skip extends FsckObjectCheckResultEnum {
    val value: Int = 0
    val name: String = "Skip"
    val originalName: String = "Skip"
    val annotations: ImmutableMap[String, String] = ImmutableMap()
  }

  case object Incremental extends FsckObjectCheckResultEnum {
    val value: Int = 1
    val name: String = "Incremental"
    val originalName: String = "Incremental"
    val annotations: ImmutableMap[String, String] = ImmutableMap()
  }

  case object FullCheck extends FsckObjectCheckResultEnum {
    val value: Int = 2
    val name: String = "FullCheck"
    val originalName: String = "FullCheck"
    val annotations: ImmutableMap[String, String] = ImmutableMap()
  }

  case object Interrupted extends FsckObjectCheckResultEnum {
    val value: Int = 3
    val name: String = "Interrupted"
    val originalName: String = "Interrupted"
    val annotations: ImmutableMap[String, String] = ImmutableMap()
  }

  /**
   * Keeps a code outside 0 to 3 so that it is not lost. For code 7 its name is
   * EnumUnknownFsckObjectCheckResultEnum7, and it never appears in list.
   */
  case class EnumUnknownFsckObjectCheckResultEnum(value: Int) extends FsckObjectCheckResultEnum {
    val name: String = "EnumUnknownFsckObjectCheckResultEnum" + value
    def originalName: String = name
    val annotations: Map[String, String] = Map.empty
  }

  /**
   * These shared Some instances let get and valueOf return an Option without allocating a new one
   * on each call.
   */
  private[this] val _SomeSkip: Some[Skip.type] = Some(Skip)
  private[this] val _SomeIncremental: Some[Incremental.type] = Some(Incremental)
  private[this] val _SomeFullCheck: Some[FullCheck.type] = Some(FullCheck)
  private[this] val _SomeInterrupted: Some[Interrupted.type] = Some(Interrupted)

  /**
   * An unrecognised code throws NoSuchElementException with the code as its message, so 9 gives
   * the message "9".
   */
  def apply(value: Int): FsckObjectCheckResultEnum = {
    value match {
      case 0 => Skip
      case 1 => Incremental
      case 2 => FullCheck
      case 3 => Interrupted
      case _ => throw new NoSuchElementException(value.toString)
    }
  }

  def getOrUnknown(value: Int): FsckObjectCheckResultEnum =
    get(value).getOrElse(EnumUnknownFsckObjectCheckResultEnum(value))

  def get(value: Int): Option[FsckObjectCheckResultEnum] = {
    value match {
      case 0 => _SomeSkip
      case 1 => _SomeIncremental
      case 2 => _SomeFullCheck
      case 3 => _SomeInterrupted
      case _ => None
    }
  }

  /**
   * The name is lowercased before matching, so FULLCHECK and fullCheck both give FullCheck. A
   * placeholder's name never matches and gives None.
   */
  def valueOf(name: String): Option[FsckObjectCheckResultEnum] = {
    name.toLowerCase match {
      case "skip" => _SomeSkip
      case "incremental" => _SomeIncremental
      case "fullcheck" => _SomeFullCheck
      case "interrupted" => _SomeInterrupted
      case _ => None
    }
  }

  /**
   * Ordered by code from 0 to 3 and built on first access.
   */
  lazy val list: List[FsckObjectCheckResultEnum] =
    scala.List[FsckObjectCheckResultEnum](
      FsckObjectCheckResultEnum.Skip,
      FsckObjectCheckResultEnum.Incremental,
      FsckObjectCheckResultEnum.FullCheck,
      FsckObjectCheckResultEnum.Interrupted
    )
}
