package com.bytedance.commons.consul

import scala.collection.JavaConverters._

/**
 * com.bytedance.consul.Discovery on the default agent, with the lookup Java callers use: the nodes
 * come back in a mutable java.util.List, so callers may shuffle it.
 */
class Discovery extends com.bytedance.consul.Discovery {
  def translateOne(name: String): java.util.List[ServiceNode] =
    new java.util.ArrayList(lookup(name).map(n => new ServiceNode(n.host, n.port, n.tags.asJava)).asJava)
}
