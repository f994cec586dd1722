/*
 * Request messages for the streaming dedup code; most carry a com.twitter.util Promise that the
 * receiver completes to answer the sender.
 */
package i2.dedup.streaming

import java.nio.ByteBuffer

import com.twitter.util._
import i2.dedup.repo2.ChunkDir

// Messages (Requests)

private[streaming] sealed abstract class DedupMsg
/**
 * The receiver can complete errorPromise to report a failure for this append back to the sender.
 */
private[streaming] sealed case class Append(chunks: ByteBuffer, counter: Long, errorPromise: Promise[Unit]) extends DedupMsg
private[streaming] sealed case class End(result: Promise[DedupStats], userCanceled: Boolean) extends DedupMsg
private[streaming] sealed case class Hashes(hashes: ByteBuffer, result: Promise[ByteBuffer]) extends DedupMsg
private[streaming] sealed case class Snapshot(result: Promise[Seq[ChunkDir]]) extends DedupMsg
private[streaming] sealed case class Recover(howManyBytes: Int, result: Promise[ByteBuffer]) extends DedupMsg
/**
 * Skip and Rewind carry no Promise, so the sender gets no reply for them.
 */
private[streaming] sealed case class Skip(skipBytes: Long) extends DedupMsg
private[streaming] object Rewind extends DedupMsg
private[streaming] sealed case class GetStats(result: Promise[DedupStats]) extends DedupMsg
