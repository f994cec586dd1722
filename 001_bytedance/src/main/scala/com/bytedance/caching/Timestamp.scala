/*
 * Wraps a System.nanoTime reading as an unboxed value and reserves Long.MaxValue as a never
 * sentinel. Adding to never leaves it unchanged, and subtracting from it gives an infinite
 * duration. Ordering compares the raw longs, so never sorts after every finite timestamp.
 */
package com.bytedance.caching

import scala.concurrent.duration._

final private[bytedance] class Timestamp(val timestampNanos: Long) extends AnyVal {
	@inline def +(period: Duration): Timestamp =
		// Never stays never, and a non-finite period gives never rather than a nanosecond sum.
		if (isNever) this
		else if (period.isFinite) new Timestamp(timestampNanos + period.toNanos)
		else Timestamp.never

	@inline def -(other: Timestamp): Duration =
		// Never minus anything is Inf, and a finite timestamp minus never is MinusInf.
		if (isNever) Duration.Inf
		else if (other.isNever) Duration.MinusInf
		else (timestampNanos - other.timestampNanos).nanos

	@inline def isPast: Boolean =
		System.nanoTime() >= timestampNanos

	@inline def isPast(now: Timestamp): Boolean =
		now.timestampNanos >= timestampNanos

	@inline def isFuture: Boolean =
		!isPast

	@inline def isFinite: Boolean =
		timestampNanos < Long.MaxValue

	@inline def isNever: Boolean =
		timestampNanos == Long.MaxValue
}

private[bytedance] object Timestamp {
	@inline def now = new Timestamp(System.nanoTime())
	@inline def never = new Timestamp(Long.MaxValue)

	implicit val timestampOrdering: Ordering[Timestamp] =
		new Ordering[Timestamp] {
			@inline def compare(x: Timestamp, y: Timestamp): Int =
			if (x.timestampNanos < y.timestampNanos) -1
			else if (x.timestampNanos == y.timestampNanos) 0
			else 1
		}
}
