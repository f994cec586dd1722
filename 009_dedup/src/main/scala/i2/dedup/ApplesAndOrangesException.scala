/*
 * Exception whose message reports comparing a Hashable against a value of another runtime class.
 */
package i2.dedup

class ApplesAndOrangesException(hash: Any) extends Exception(s"Trying to compare a Hashable to a ${hash.getClass}}.  This comparison will always fail, which can have a negative impact on the performance.")
