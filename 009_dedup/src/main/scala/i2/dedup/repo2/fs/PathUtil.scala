/*
 * Thin wrappers over java.nio Files for size lookup, directory creation and deletion.
 */
package i2.dedup.repo2.fs

import java.nio.file._
import scala.util.Try

object PathUtil {
	
	def size(p: Path): Option[Long] =
		// Directories, missing paths and failed size reads all yield None.
		if (Files.isRegularFile(p)) Try(Files.size(p)).toOption
		else None
	
	def createDirectoryIfNotExists(p: Path): Unit =
		// Missing parent directories are created too; an existing directory is not an error.
		Files.createDirectories(p)
	
	def deleteIfExists(p: Path): Unit =
		Files.deleteIfExists(p)
}
