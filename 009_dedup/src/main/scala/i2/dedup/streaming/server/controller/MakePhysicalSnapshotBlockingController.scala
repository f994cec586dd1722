/*
 * Builds a snapshot description of the repository as a list of tagged file URLs, inside an
 * AsyncIO.write block. It captures the object key set and a full repository snapshot, then flushes
 * and lists log files to find the newest one. Each snapshot segment becomes a DATA entry, the last
 * log file a DATA_NEW entry, and the uuid, label and index files META and INDEX entries. Each
 * object id becomes an OBJECT entry. Any failure is logged and the returned future fails.
 */
package i2.dedup.streaming.server.controller

import i2.dedup.streaming.repository.{ MetadataCache, MetadataRepository, Repository }
import com.twitter.util.Future
import i2.dedup.streaming.thrift.{ RepositorySnapshotObject, RepositorySnapshot, RepositorySnapshotRequest }
import i2.dedup.streaming.{ ObjectKvStore, ServerPaths }
import i2.dedup.streaming.util.AsyncIO

object MakePhysicalSnapshotBlockingController extends Controller {

  def apply(
    repoPaths: ServerPaths,
    repo2: Repository with MetadataRepository,
    mdRepo: MetadataCache with ObjectKvStore
  )(req: RepositorySnapshotRequest): Future[RepositorySnapshot] =
    AsyncIO.write {

      val objectSnap = mdRepo.snapshot

      val snap = repo2.fullSnapshot
      repo2.flush()
      val urlNew = {
        val listLogFiles = repo2.listLogFiles()
        Seq(
          RepositorySnapshotObject(
            "DATA_NEW",
            if (listLogFiles.isEmpty) s"file://NONE"
            else s"file://${listLogFiles.last._2.path.toString}"
          )
        )
      }

      // A segment whose path is None makes .get throw, failing the whole snapshot future.
      val urls = snap.segments.map(logfile => RepositorySnapshotObject("DATA", s"file://${logfile.path.get.toString}"))
      val extra = Seq(
        RepositorySnapshotObject("META", s"file://${repoPaths.uuidFile}"),
        RepositorySnapshotObject("META", s"file://${repoPaths.labelFile}"),
        RepositorySnapshotObject("INDEX", s"file://${repoPaths.indexFile}")
      )
      val objs = objectSnap
        .toSeq
        .map(oid => repoPaths.objectFile(oid))
        .map(p => RepositorySnapshotObject("OBJECT", s"file://$p"))

      // Entries are ordered DATA, DATA_NEW, META, INDEX, then OBJECT; maxOffset is the exclusive
      // end of the snapshot's range.
      RepositorySnapshot(
        maxOffset = snap.range.until,
        cdate = System.currentTimeMillis(),
        objects = Some(urls ++ urlNew ++ extra ++ objs)
      )
    }.onFailure(e => logger.error(s"Failed to create snapshot: $e", e))
}
