/*
 * Opens a RabbitMQ connection and channel when built and declares a durable fanout exchange. send
 * publishes UTF-8 bodies with no properties to that exchange.
 */
package org.ow2.contrail.monitoring.hub

import com.rabbitmq.client._

class RabbitSender(cf: ConnectionFactory, exchange: String) {
  val conn = cf.newConnection
  val channel = conn.createChannel();
  channel.exchangeDeclare(exchange, "fanout", true);

  def send(routingKey: String, msg: String) {
    channel.basicPublish(exchange, routingKey, null /*props*/, msg.getBytes("UTF8"))
  }

  /**
   * Any value other than a Message throws a MatchError.
   */
  def !(msg: Any) = msg match {
    case Message(routingKey, msg) => send(routingKey, msg)
  }

  def close() {
    channel.abort; conn.abort
  }
}
