/*
 * Immutable record of a uuid, label and version with an optional secret.
 */
package i2.dedup.streaming.domain

case class Si3MetaData(uuid: String, label: String, version: String, secret: Option[String] = None)
