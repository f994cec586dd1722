/*
 * Pairs a routing key with a text payload for RabbitSender's ! method.
 */
package org.ow2.contrail.monitoring.hub

case class Message(routingKey: String, msg: String)
