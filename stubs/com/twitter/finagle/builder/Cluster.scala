// Stands in for finagle 6's `com.twitter.finagle.builder.Cluster` (removed from finagle): a set of members and
// the spool of later changes, as 001's DynamicCluster implements it.
package com.twitter.finagle.builder

import com.twitter.concurrent.Spool
import com.twitter.util.Future

trait Cluster[T] {
  def snap: (Seq[T], Future[Spool[Cluster.Change[T]]])
}

object Cluster {
  sealed trait Change[T] { def value: T }
  case class Add[T](value: T) extends Change[T]
  case class Rem[T](value: T) extends Change[T]
}
