/*
 * Resolves service names and consul: config values through a single shared Discovery client.
 */
package com.bytedance.consul

import scala.collection.mutable.{Map => MMap}
import scalaz._, Scalaz._

/**
  * A singleton which provides following APIs:
  * translateConf(), translateOne()
  **/
object Bridge {
  val sd = new Discovery()

  def translateOne(name: String) = sd.lookup(name)

  def translateConf(conf: MMap[String, String]) = {
    val p = conf.partition(_._2.startsWith("consul:"))
    // The two partitions share no keys, so |+| acts as a plain union of translated and untouched
    // entries.
    MMap((sd.translate_conf(p._1.toMap) |+| p._2.toMap).toSeq: _*)
  }
}
