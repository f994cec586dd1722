/*
 * Converts between the integer codes 0 and 1 or their names and the Downloading and Uploading
 * singletons. For unknown codes, apply throws, get returns None and getOrUnknown wraps the code.
 */
package i2.dedup.streaming.thrift

import com.twitter.scrooge.ThriftEnum

sealed trait S3DataFilesState extends ThriftEnum with Serializable

case object S3DataFilesState {
  val annotations: Map[String, String] = Map.empty

  case object Downloading extends S3DataFilesState { val value: Int = 0; val name: String = "Downloading"; val originalName: String = "downloading"; val annotations: Map[String, String] = Map.empty }
  case object Uploading extends S3DataFilesState { val value: Int = 1; val name: String = "Uploading"; val originalName: String = "uploading"; val annotations: Map[String, String] = Map.empty }
  
  /**
   * An unrecognised code is kept rather than rejected; code 7 yields name
   * EnumUnknownS3DataFilesState7, which originalName also returns.
   */
  case class EnumUnknownS3DataFilesState(value: Int) extends S3DataFilesState { val name: String = "EnumUnknownS3DataFilesState" + value; def originalName: String = name; val annotations: Map[String, String] = Map.empty }

  def apply(value: Int): S3DataFilesState = value match {
    case 0 => Downloading
    case 1 => Uploading
    case _ => throw new NoSuchElementException(value.toString)
  }

  /**
   * Never throws: get(5) is None, so the result is EnumUnknownS3DataFilesState(5).
   */
  def getOrUnknown(value: Int): S3DataFilesState = get(value) match {
    case Some(e) => e
    case None => EnumUnknownS3DataFilesState(value)
  }
  
  def get(value: Int): Option[S3DataFilesState] = value match {
    case 0 => _SomeDownloading
    case 1 => _SomeUploading
    case _ => None
  }
  
  // Lookup by name ignores case.
  def valueOf(name: String): Option[S3DataFilesState] = name.toLowerCase match {
    case "downloading" => _SomeDownloading
    case "uploading" => _SomeUploading
    case _ => None
  }

  
  /**
   * Ordered by code, 0 then 1.
   */
  lazy val list: List[S3DataFilesState] = List[S3DataFilesState](
    Downloading,
    Uploading
  )
  /**
   * get and valueOf return these shared Some values instead of building a new one per lookup.
   */
  private[this] val _SomeDownloading = Some(Downloading)
  private[this] val _SomeUploading = Some(Uploading)
}
