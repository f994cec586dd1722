package com.bytedance.common

import com.twitter.finagle.{ServiceFactory, Service}
import com.twitter.util.Future

 /**
  * A (very) thin layer over the service obtained from the underlying
  * service factory.  If a request through the service fails, we
  * replace the underlying service with a new one from the factory.
  */
private[bytedance] class PersistentService[Req, Rep](factory: ServiceFactory[Req, Rep])
  extends Service[Req, Rep] {
  /**
   * Volatile so a replacement made in a failure callback is seen by apply calls on other threads.
   */
  @volatile private[this] var currentService = factory()
  def apply(req: Req) = {
    val current = currentService
    current onFailure { _ =>
      if (currentService eq current) currentService = factory()
    }
    current flatMap { service =>
      // The failing request still gets its failure. Only later requests go to the newly created
      // service.
      service(req) onFailure { _ =>
        currentService = factory()
        service.close()
      }
    }
  }
}
