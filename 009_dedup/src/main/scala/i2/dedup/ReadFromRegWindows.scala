/*
 * Reads a registry value under HKLM via the reg command, returning null on any failure.
 */
package i2.dedup

import scala.sys.process._

object ReadFromRegWindows {
  def apply(path: String, key: String): String =
    try {
      val out = s"""reg query "HKLM\\$path" /v $key""".!!
      val str = out.split('\n').toList.drop(2).head
      str.split(key).map(_.trim).last.dropWhile(_ != ' ').trim
    }
    catch {
      case _: Throwable => null
    }
}
