package i2.dedup.util

import com.typesafe.scalalogging.LazyLogging

/**
 * Gives every class that mixes it in a `logger` named after the class (scala-logging over slf4j).
 */
trait Logging extends LazyLogging
