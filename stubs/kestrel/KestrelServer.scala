// Stand-in: a Kestrel server (Kestrel is not packaged for this machine), in memory, on loopback.
// Usage: KestrelServer [memcachePort] [thriftPort] (default 22133; the thrift front end runs only when its
// port is given). Both front ends share one Queues.
package kestrel

import java.net.{InetAddress, InetSocketAddress}

object KestrelServer {
  def main(args: Array[String]) {
    val memcachePort = if (args.length > 0) args(0).toInt else 22133
    val queues = new Queues
    if (args.length > 1) KestrelThrift.serve(queues, new InetSocketAddress(InetAddress.getLoopbackAddress, args(1).toInt))
    new MemcacheServer(queues, memcachePort).serve()
  }
}
