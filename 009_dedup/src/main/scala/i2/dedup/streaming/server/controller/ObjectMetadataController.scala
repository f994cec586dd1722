/*
 * Reads and writes per-object metadata headers. The read path awaits the object's last full fsck
 * time, then loads the cached header, puts that time into lastFsck and returns it with a 20-byte
 * copy of the tree hash. A missing object becomes ObjectNotFound. The write path checks the
 * incoming metadata and builds a fresh version-1 header with zeroed scrub fields. It writes that
 * header to the object's recreate file under one lock.
 */
package i2.dedup.streaming.server.controller

import java.nio.file.Files

import i2.dedup.streaming.repository.{ ObjectNotFoundException, MetadataCache }
import i2.dedup.util.SimpleFileRepository
import i2.dedup.streaming.thrift._
import com.twitter.util.{ Future, Try }
import i2.dedup.streaming.util.AsyncIO
import i2.dedup.streaming.{ ImageHeaderIO, ObjectKvStore, GIT_ID_STRING, SERVER_VERSION_STRING, ServerPaths }

/**
 * Controller for getting object metadata.
 */
object ObjectMetadataController extends Controller {

  def apply(
    mdRepo: MetadataCache with ObjectKvStore,
    fsckSfr: SimpleFileRepository
  )(oid: String): Future[(DedupImageHeader, Array[Byte])] =
    fsckSfr.getTimestamp(oid)
      .flatMap {
        lastFullFsck =>
          AsyncIO.read {
            val md = mdRepo.getObject(oid)
            // A None timestamp leaves lastFsck as None.
            val newObj = md.stat.copy(lastFsck = lastFullFsck.map(_.getTime))
            val hash = new Array[Byte](20)
            // Reading through a read-only view leaves the stored buffer's position unchanged;
            // fewer than 20 remaining bytes throws BufferUnderflowException.
            md.stat.treeHash.asReadOnlyBuffer().get(hash)
            md.copy(stat = newObj) -> hash
          }
      }.rescue {
        // Only ObjectNotFoundException is translated; other failures pass through unchanged.
        case e: ObjectNotFoundException => Future.exception(ObjectNotFound(oid))
      }

}

object PutObjectMetadataController extends Controller {

  /**
   * One lock shared by all calls, so no two recreate-file writes run at the same time.
   */
  private[this] val recreateFileLock = new Object

  def apply(p: ServerPaths)(oid: String, objectMetadata: ObjectMetadata): Future[Unit] =
    Future {
      try {
        // A failed assert throws AssertionError, which the catch below logs and rethrows, failing
        // the future.
        assert(objectMetadata.treeHash.remaining() == 20)
        assert(objectMetadata.treePageId != 0)

        val hash = new Array[Byte](20)
        objectMetadata.treeHash.asReadOnlyBuffer().get(hash)

        // failures to create the directory are ignored here
        Try {
          Files.createDirectories(p.objectRecreateDir)
        }

        val dedupImageHeader = DedupImageHeader(
          version = 1,
          stat = ObjectMetadata(
            version = 1,
            totalChunks = objectMetadata.totalChunks,
            newChunks = objectMetadata.newChunks,
            totalBytes = objectMetadata.totalBytes,
            newBytes = objectMetadata.newBytes,
            lastFullScrub = 0,
            lastScrub = 0,
            corruptedSinceLastFullScrub = Some(false),
            creatorVersion = Some(SERVER_VERSION_STRING),
            gitId = Some(GIT_ID_STRING),
            treeHash = objectMetadata.treeHash,
            treePageId = objectMetadata.treePageId
          )
        )

        // Files.write with default options creates the file or truncates an existing one.
        recreateFileLock.synchronized {
          Files.write(
            p.objectFileRecreate(oid),
            ImageHeaderIO.apply(dedupImageHeader)
          )
        }
        // Only the first five hash bytes are logged, each as unpadded hex, so 0x0A prints as "a".
        logger.debug(
          "Recreate information of object %s: tree=%x%x%x%x%x, pageId=%d".format(
            oid, hash(0), hash(1), hash(2), hash(3), hash(4),
            dedupImageHeader.stat.treePageId
          )
        )
      } catch {
        case th: Throwable =>
          logger.error("Failed to recreate object information for object {} [{}]", oid, th.getMessage)
          throw th
      }
    }
}
