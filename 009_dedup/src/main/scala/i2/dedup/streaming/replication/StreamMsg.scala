package i2.dedup.streaming.replication

import com.twitter.util.Promise
import i2.dedup.repo2.ChunkDir

/** Messages that steer a running replication session. */
object StreamMsg {
  sealed trait ControlMsg

  /** Stops the session; `done` is set once it no longer writes. */
  final case class Abort(done: Promise[Unit]) extends ControlMsg

  /** Asks for the session's open tree nodes (the pages they refer to are in use). */
  final case class Snapshot(result: Promise[Seq[ChunkDir]]) extends ControlMsg
}
