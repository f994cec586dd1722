// Stands in for finagle-memcached's entry point `com.twitter.finagle.Memcached` (not served beside finagle
// 24.2.0): a rich client for a "host:port" destination, over the text-protocol stack client in
// memcached.protocol.text. The client connects on first use.
package com.twitter.finagle

object Memcached {
  def newRichClient(dest: String): memcached.Client =
    memcached.Client(memcached.protocol.text.Memcached().newService(dest))
}
