// Stand-in: a Kestrel server (Kestrel is not packaged for this machine), in memory, on loopback.
// Usage: KestrelServer [memcachePort] (default 22133).
package kestrel

object KestrelServer {
  def main(args: Array[String]) {
    val memcachePort = if (args.length > 0) args(0).toInt else 22133
    new MemcacheServer(new Queues, memcachePort).serve()
  }
}
