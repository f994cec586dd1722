package com.twitter.finagle.kestrel.net.lag.kestrel.thriftscala

// Stand-in for the Status enum that scrooge generates into finagle-kestrel (not served for Scala 2.12):
// the server status that part 004's FinagleClient reads with current_status and sends with set_status.

import com.twitter.scrooge.ThriftEnum

sealed trait Status extends ThriftEnum with Serializable
object Status {
  /**
   * Unknown values throw NoSuchElementException.
   */
  def apply(value: Int): Status = value match {
    case 0 => Status.NotConfigured
    case 1 => Status.Quiescent
    case 2 => Status.ReadOnly
    case 3 => Status.Up
    case _ => throw new NoSuchElementException(value.toString)
  }

  case object NotConfigured extends Status {
    val value: Int = 0
    val name: String = "NotConfigured"
    val originalName: String = "NOT_CONFIGURED"
    val annotations: Map[String, String] = Map.empty
  }

  case object Quiescent extends Status {
    val value: Int = 1
    val name: String = "Quiescent"
    val originalName: String = "QUIESCENT"
    val annotations: Map[String, String] = Map.empty
  }

  case object ReadOnly extends Status {
    val value: Int = 2
    val name: String = "ReadOnly"
    val originalName: String = "READ_ONLY"
    val annotations: Map[String, String] = Map.empty
  }

  case object Up extends Status {
    val value: Int = 3
    val name: String = "Up"
    val originalName: String = "UP"
    val annotations: Map[String, String] = Map.empty
  }
}
