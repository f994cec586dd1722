/*
 * Defines a Thrift enum of fsck object check commands: a sealed trait with four case objects
 * numbered 0 to 3, plus a case class that holds any other integer. The companion turns an integer
 * into a member in three ways: apply throws on an unknown number, get returns None, and
 * getOrUnknown wraps it. valueOf finds members by name, ignoring case.
 */
package i2.dedup.streaming.thrift

sealed trait FsckObjectCheckCommandEnum extends com.twitter.scrooge.ThriftEnum with Serializable

case object FsckObjectCheckCommandEnum {
  val annotations = scala.collection.immutable.Map.empty[String, String]
  
  case object Skip extends i2.dedup.streaming.thrift.FsckObjectCheckCommandEnum {
    val value: Int = 0
    val name: String = "Skip"
    val originalName: String = "Skip"
    val annotations = scala.collection.immutable.Map.empty[String, String]
  }
  
  /**
   * Equality goes by value, so two wrappers of the same unknown number compare equal.
   */
  case class EnumUnknownFsckObjectCheckCommandEnum(value: Int) extends i2.dedup.streaming.thrift.FsckObjectCheckCommandEnum {
    /**
     * For value 7 this yields "EnumUnknownFsckObjectCheckCommandEnum7", and originalName returns
     * the same text.
     */
    val name: String = s"EnumUnknownFsckObjectCheckCommandEnum$value"
    def originalName: String = name
    val annotations: Map[String, String] = Map.empty
  }

  case object IncrementalRecheck extends i2.dedup.streaming.thrift.FsckObjectCheckCommandEnum {
    val value: Int = 1
    val name: String = "IncrementalRecheck"
    val originalName: String = "IncrementalRecheck"
    val annotations = scala.collection.immutable.Map.empty[String, String]
  }
  
  case object IncrementalContinue extends i2.dedup.streaming.thrift.FsckObjectCheckCommandEnum {
    val value: Int = 2
    val name: String = "IncrementalContinue"
    val originalName: String = "IncrementalContinue"
    val annotations = scala.collection.immutable.Map.empty[String, String]
  }
  
  case object FullCheck extends i2.dedup.streaming.thrift.FsckObjectCheckCommandEnum {
    val value: Int = 3
    val name: String = "FullCheck"
    val originalName: String = "FullCheck"
    val annotations = scala.collection.immutable.Map.empty[String, String]
  }
  
  
  
    /**
     * apply(4) throws NoSuchElementException with the message "4".
     */
    def apply(value: Int): i2.dedup.streaming.thrift.FsckObjectCheckCommandEnum = value match {
  case 0 => Skip
  case 1 => IncrementalRecheck
  case 2 => IncrementalContinue
  case 3 => FullCheck
  case _ => throw new NoSuchElementException(value.toString)
}
  /**
   * getOrUnknown(2) gives IncrementalContinue, while getOrUnknown(9) gives
   * EnumUnknownFsckObjectCheckCommandEnum(9) instead of failing.
   */
  def getOrUnknown(value: Int): FsckObjectCheckCommandEnum = get(value) match {
    case Some(e) => e
    case None => EnumUnknownFsckObjectCheckCommandEnum(value)
  }
  def get(value: Int): Option[i2.dedup.streaming.thrift.FsckObjectCheckCommandEnum] = value match {
  case 0 => _SomeSkip
  case 1 => _SomeIncrementalRecheck
  case 2 => _SomeIncrementalContinue
  case 3 => _SomeFullCheck
  case _ => None
}
    
  /**
   * The name is lowercased first, so "FULLCHECK" and "fullCheck" both give Some(FullCheck); an
   * unknown name gives None.
   */
  def valueOf(name: String): Option[i2.dedup.streaming.thrift.FsckObjectCheckCommandEnum] = name.toLowerCase match {
  case "skip" => _SomeSkip
  case "incrementalrecheck" => _SomeIncrementalRecheck
  case "incrementalcontinue" => _SomeIncrementalContinue
  case "fullcheck" => _SomeFullCheck
  case _ => None
}
  
  /**
   * get and valueOf return these shared Some instances rather than allocating a new Some on each
   * call.
   */
  private[this] val _SomeSkip: Some[Skip.type] = Some(Skip)
  private[this] val _SomeIncrementalRecheck: Some[IncrementalRecheck.type] = Some(IncrementalRecheck)
  private[this] val _SomeIncrementalContinue: Some[IncrementalContinue.type] = Some(IncrementalContinue)
  private[this] val _SomeFullCheck: Some[FullCheck.type] = Some(FullCheck)
  
  /**
   * Holds only the four known members in value order, 0 to 3; the list is built on first access.
   */
  lazy val list: List[i2.dedup.streaming.thrift.FsckObjectCheckCommandEnum] = List(Skip, IncrementalRecheck, IncrementalContinue, FullCheck)
}
