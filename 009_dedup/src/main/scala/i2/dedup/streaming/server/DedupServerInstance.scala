package i2.dedup.streaming.server

import i2.dedup.streaming.Si3StatusFile

/**
 * The running server's state that the storage and session code reads. The server start sets it.
 */
object DedupServerInstance {
  /** The key of the encrypted chunks of each data file, by file name ("%019d.ddl"). */
  @volatile var ddlCryptMap: Map[String, String] = Map.empty

  @volatile var si3StatusFile: Option[Si3StatusFile] = None

  /** Set when the server must refuse backups and restores, with the reason. */
  @volatile var emergencyState: Option[String] = None
}
