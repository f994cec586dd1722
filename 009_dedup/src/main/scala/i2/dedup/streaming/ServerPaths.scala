/*
 * Maps a repository root, taken from the options' repo config, to the fixed file and directory
 * locations used under it, with the two trash directories rooted at the options' separate trash
 * path instead. Values are lazy and computed on first access.
 */
package i2.dedup.streaming

import java.nio.file.Path

case class ServerPaths(o: ServerOptions) {
  lazy val baseDir: Path = o.repoConfig.path
  /**
   * Alias for baseDir; both return the same path.
   */
  def basedir: Path = baseDir

  lazy val deletedImageDir: Path = baseDir resolve "deleted"
  lazy val backingStore: Path = baseDir resolve "data"
  lazy val indexFile: Path = baseDir resolve "pagehash.db"
  lazy val indexTmpFile: Path = baseDir resolve "pagehash.db.tmp"
  lazy val uuidFile: Path = baseDir resolve "uuid.si3"
  lazy val labelFile: Path = baseDir resolve "label.si3"
  lazy val lockFile: Path = baseDir resolve "LOCK"
  lazy val versionFile: Path = baseDir resolve "version.si3"
  lazy val secretFile: Path = baseDir resolve "hashFile.si3"
  lazy val tmp: Path = baseDir resolve "tmp"
  /**
   * Nested under tmp rather than baseDir, so it is baseDir/tmp/map-files.
   */
  lazy val mapFileStore: Path = tmp resolve "map-files"
  /**
   * Rooted at the trash path, not baseDir, so trash can live outside the repository.
   */
  lazy val logfileTrashDir: Path = o.paths.trash resolve "data"
  lazy val objectDir: Path = baseDir resolve "object"
  lazy val objectRecreateDir: Path = baseDir resolve "objectRecreate"

  lazy val metadataTrashDir: Path = o.paths.trash resolve "object"

  lazy val lostnFoundDir: Path = baseDir resolve "lostnfound"
  lazy val s3SnapshotDir: Path = baseDir resolve "s3-snapshots"

  lazy val statusFile: Path = baseDir resolve "status.si3"
  lazy val recoveryLog: Path = baseDir resolve "recovery.log"
  lazy val sfrStore: Path = baseDir resolve "sfr"
  lazy val fsckDumpFile: Path = baseDir resolve "fsck.dump"

  /**
   * Builds objectDir/oid; for example oid "abc" gives baseDir/object/abc.
   */
  def objectFile(oid: String): Path = objectDir resolve oid
  def objectFileRecreate(oid: String): Path = objectRecreateDir resolve oid
  def s3SnapshotPath(name: String): Path = s3SnapshotDir resolve name
}

//backward compatibility stuff for repository version 2
final case class Version2ServerPaths(p: ServerPaths) {
  /**
   * Same files as the current layout's uuidFile and labelFile, but without the ".si3" suffix.
   */
  lazy val uuidFile: Path = p.baseDir resolve "uuid"
  lazy val labelFile: Path = p.baseDir resolve "label"
}
