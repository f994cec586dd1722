/*
 * Declares a value type for one service endpoint with string tags.
 */
package com.bytedance

package object consul {
  case class ServiceNode(host: String, port: Int, tags: Map[String, String])
}
