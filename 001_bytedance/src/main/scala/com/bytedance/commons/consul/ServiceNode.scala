package com.bytedance.commons.consul

import scala.beans.BeanProperty

/**
 * Bean view of com.bytedance.consul.ServiceNode for Java callers.
 */
class ServiceNode(
    @BeanProperty val host: String,
    @BeanProperty val port: Int,
    @BeanProperty val tags: java.util.Map[String, String]
) extends Serializable
