/*
 * Base trait for the controller objects, giving each one a logger.
 */
package i2.dedup.streaming.server.controller

import i2.dedup.util.Logging

trait Controller extends Logging
