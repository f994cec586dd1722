package com.bytedance.commons.conf

import com.bytedance.conf.ClusterCategory

/**
 * The conf file reader as Java callers use it: the same file format as com.bytedance.conf.Conf,
 * plus the comma-separated "host:port" list a cluster key holds ("" when the key is absent).
 */
class Conf(filePath: String) extends com.bytedance.conf.Conf(filePath) {
  def getServers(cluster: String): String =
    getServerHosts(cluster, ClusterCategory.memcache).getOrElse("")
}
