/*
 * Copies one object from a remote dedup server into the local server as a tracked replication
 * session. Start first refuses to run while the server reports an emergency state. It then builds
 * a per-session GC index, a Thrift client and a ReplicationCmd, and fetches the remote key-value
 * list, metadata and provenance record. The remote tree hash is compared with any local copy to
 * decide whether to replicate. Replicated metadata is merged with the source's and force-published
 * together with the key-value items. Outcomes are logged and reported, and the command, client and
 * handle are released on success and failure alike.
 */
package i2.dedup.streaming.server.controller

import java.util.Arrays

import com.twitter.util.{Future, Try}
import i2.dedup.db.DefaultMainIndex
import i2.dedup.streaming.ReplicationTracker.{Session, SessionId}
import i2.dedup.streaming._
import i2.dedup.streaming.indexing.MainIndexStrategy
import i2.dedup.streaming.newgc.GcIndex
import i2.dedup.streaming.replication.{MetricsReporter, RIObjectWriter, ThriftReplicationClient}
import i2.dedup.streaming.repository.{MetadataRepository, Repository}
import i2.dedup.streaming.server.{BinaryProtocolDedupServer, DedupServerInstance}
import i2.dedup.streaming.thrift._
import i2.dedup.streaming.util.AsyncIO

object ReplicationTaskController {

  object Start extends Controller {
    def apply(server: BinaryProtocolDedupServer,
              opts: ServerOptions,
              replicationTracker: ReplicationTracker,
              metadataIndex: DefaultMainIndex,
              repo2: Repository with MetadataRepository,
              metadataFuse: FusedGcIndex.Fuse,
              mainIS: MainIndexStrategy)
             (req: ReplicationRequest): Future[(SessionId, Future[Unit])] = {
      // early check outside of the future block to fail fast
      DedupServerInstance.emergencyState.foreach { msg =>
        logger.error(s"Replication is not possible. $msg")
        // The throw escapes apply directly instead of returning a failed Future, and no session
        // has been tracked yet.
        throw new Si3EmergencyStateException(msg)
      }
      // The block receives the tracked session, and its Future[Unit] covers the whole replication.
      replicationTracker.track(req) { s =>
        val forceOverwrite = s.req.forceOverwrite.getOrElse(false)
        val useTLS = s.req.useTLS.getOrElse(false)

        val handle = repo2.newHandle
        val gcIndex = new GcIndex(handle, 3, metadataIndex)
        val fusedGcIndex = new FusedGcIndex(gcIndex, metadataFuse)
        val client = new ThriftReplicationClient(
          s.req.hostname, s.req.port, opts.replication.requestTimeout, s.mcollector,
          useTLS, opts.security.verifyServerCert, opts.replication.requestRetries, opts.replication.requestFailFast,
          opts.metrics.zipkinHost, opts.metrics.zipkinPort, opts.metrics.zipkinSampleRate)

        val cmd = new ReplicationCmd(s, gcIndex, mainIS, server, client)

        // The key-value listing is requested right away, outside the deferred block below.
        val kvF = client.objectKvListAll(req.oid)
        // Running the chain inside flatMap turns any exception thrown while building it into a
        // failed Future.
        Future.Unit.flatMap { _ =>

          val result = for {
            kv <- kvF
            (om, hash, _) <- cmd.remoteMetadata
            ri <- client.getProvenanceRecord(om)
            // This yields None when the object is absent locally, Some(true) when both tree hashes
            // match, and Some(false) when they differ.
            exists <- objectContentEqual(server.getObjectMetadata(req.oid))(hash)
            // Replication runs for an absent object, or for a differing one when forceOverwrite is
            // set. Otherwise the result is None and nothing is published.
            om2 <- exists match {
              case None =>
                performReplication(repo2, mainIS)(cmd, fusedGcIndex, om, s)

              case Some(false) if forceOverwrite =>
                logger.info(s"Overwriting Object ${req.oid} as forceOverwrite=true")
                MetricsReporter.reportInfo(s"Overwriting Object ${req.oid} as forceOverwrite=true")
                performReplication(repo2, mainIS)(cmd, fusedGcIndex, om, s)

              case Some(true) =>
                logger.info(s"Not replicating object ${s.req.oid}. It exists already, content is equal.")
                MetricsReporter.reportInfo(s"Not replicating object ${s.req.oid}. It exists already, content is equal.")
                Future.value(None)

              case Some(false) =>
                logger.info(s"Not replicating already existing object ${s.req.oid}. Use forceOverwrite to enforce replication")
                MetricsReporter.reportInfo(s"Not replicating already existing object ${s.req.oid}. Use forceOverwrite to enforce replication")
                Future.value(None)
            }
          } yield om2.map(om2 => (om, om2, ri, kv))

          // Some carries the source metadata, our metadata, the provenance record and the
          // key-value list. It exists only when replication returned metadata.
          result.flatMap {
            case Some((sourceMd, ourMd, ri, kv)) =>
              val om = fixReplicatedMetadata(sourceMd, ourMd, ri)
              val hdr = DedupImageHeader(1.toShort, om)
              // Missing key-value items publish as an empty map. The result is the requested oid,
              // so the success log shows the same oid on both sides.
              server.forcePublishObject(s.req.oid, hdr, kv.items.getOrElse(scala.collection.Map.empty)).map(_ => Some(s.req.oid))

            case None =>
              Future.value(None)
          }
            .onSuccess {
              case None =>
                logger.info(s"Replication of ${s.req.oid} aborted.")
                MetricsReporter.reportInfo(s"Replication of ${s.req.oid} aborted.")
              case Some(localOid) =>
                logger.info(s"Successfully replicated object. remote:${s.req.oid} => local:$localOid")
                MetricsReporter.report(s.sessionId, localOid, s.liveStats)
            }
            .onFailure { e =>
              val upstream = s"${s.req.hostname}:${s.req.port}"
              logger.error(s"Failed to replicate: (session=${s.sessionId},oid=${s.req.oid},upstream=$upstream): $e", e)
              MetricsReporter.reportError(s.sessionId, s.req.oid, s.liveStats, upstream, e)
            }
            .unit
            .ensure {
              // Each release is wrapped in Try so that a failure in one still lets the later ones
              // run.
              Try(cmd.cleanup()).onFailure { e =>
                logger.error(s"Failed to cleanup ReplicationCmd: $e")
                logger.debug("What: ", e)
              }
              Try(client.release()).onFailure { e =>
                logger.error(s"Failed to cleanup Client: $e")
                logger.debug("What: ", e)
              }
              Try(handle.close()).onFailure { e =>
                logger.error(s"Failed to close handle: $e")
                logger.debug("What: ", e)
              }
            }
        }
      }
    }

    private def performReplication(repo2: Repository with MetadataRepository, mainIS: MainIndexStrategy)
                                  (cmd: ReplicationCmd, gcIndex: FusedGcIndex, om: ObjectMetadata,
                                   session: Session): Future[Option[ObjectMetadata]] = {
      // The writer gets its own repository handle, separate from the session's. It and the writer
      // are released once replicate completes, whether it succeeds or fails.
      cmd.makeSpool(cmd.makeLookup(), om).flatMap { spool =>
        val handle = repo2.newHandle
        val writer = new RIObjectWriter(mainIS, gcIndex, handle, AsyncIO.writeIo(), session)
        val result = cmd.replicate(writer, spool)
        result.ensure {
          Try(writer.cleanup()).onFailure(e => logger.error(s"Failed to cleanup writer: $e"))
          Try(handle.close()).onFailure(e => logger.error(s"Failed to close handle: $e"))
        }
      }
    }

    /**
     * totalChunks takes the larger count, so source 10 against ours 8 gives 10. History is rebuilt
     * from the source history plus the provenance record.
     */
    private def fixReplicatedMetadata(source: ObjectMetadata, ours: ObjectMetadata, pr: ProvenanceRecord): ObjectMetadata = {
      ours.copy(
        totalChunks = (source.totalChunks) max (ours.totalChunks),
        history = Some(ReplicationCmd.buildHistory(source.history, pr))
      )
    }

    private def objectContentEqual(metadata: Future[(DedupImageHeader, Array[Byte])])
                                  (otherTreeHash: Array[Byte]): Future[Option[Boolean]] = {
      // Arrays.equals compares the hash bytes by content. Only ObjectNotFound maps to None, and
      // any other failure propagates.
      metadata.map(s => Some(Arrays.equals(s._2, otherTreeHash))).rescue {
        case _: ObjectNotFound => Future.value(None)
      }
    }
  }

}
